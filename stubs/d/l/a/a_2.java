// Stand-in for TopRightMenu's MenuItem, under the name the app calls it by (not its code): an icon and a text.
package d.l.a;

public class a_2 {
    final int icon;
    final String text;

    public a_2(int icon, String text) {
        this.icon = icon;
        this.text = text;
    }
}

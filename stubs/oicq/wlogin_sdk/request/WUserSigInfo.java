// Stand-in for the wtlogin SDK's WUserSigInfo (the maker's SDK is not available): the signatures one sign-in gave an
// account, by signature type, with the keys that go with them and one signature per requested domain.
package oicq.wlogin_sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WUserSigInfo implements Parcelable {
    public List<String> _domains = new ArrayList<>();
    public long _seqence;
    public String uin;
    final Map<Integer, byte[]> mSigs = new HashMap<>();
    final Map<Integer, byte[]> mKeys = new HashMap<>();
    final Map<String, byte[]> mDomainSigs = new HashMap<>();

    public WUserSigInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(_domains);
        dest.writeLong(_seqence);
        dest.writeString(uin);
        dest.writeMap(mSigs);
        dest.writeMap(mKeys);
        dest.writeMap(mDomainSigs);
    }

    public static final Creator<WUserSigInfo> CREATOR = new Creator<WUserSigInfo>() {
        @Override
        public WUserSigInfo createFromParcel(Parcel source) {
            WUserSigInfo info = new WUserSigInfo();
            source.readStringList(info._domains);
            info._seqence = source.readLong();
            info.uin = source.readString();
            source.readMap(info.mSigs, WUserSigInfo.class.getClassLoader());
            source.readMap(info.mKeys, WUserSigInfo.class.getClassLoader());
            source.readMap(info.mDomainSigs, WUserSigInfo.class.getClassLoader());
            return info;
        }

        @Override
        public WUserSigInfo[] newArray(int size) {
            return new WUserSigInfo[size];
        }
    };
}

// Stand-in for the wtlogin SDK's Ticket (the maker's SDK is not available): one signature, and the signatures per
// domain.
package oicq.wlogin_sdk.request;

import java.util.HashMap;
import java.util.Map;

public class Ticket {
    public byte[] _sig = new byte[0];
    public Map<String, byte[]> _pskey_map = new HashMap<>();
}

package com.tencent.zb.utils.http;

import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 礼品相关http请求
 */
public class GiftHttpRequest extends HttpRequest{

    public static final String TAG = "GiftHttpRequest";

    /**
     * 获得礼品
     * @param user    user
     * @param page    page
     * @param perNum  perNum
     * @return 礼品列表
     */
    public static JSONObject getGiftFromRemote(TestUser user, int page, int perNum){
        // Returns null if the request throws. A null user throws at the skey line, which is
        // outside the try.
        JSONObject rspJson=null;

        Map<String, String> params = new HashMap<String, String>();

        params.put("page",String.valueOf(page));
        params.put("perNum",String.valueOf(perNum));

        String cookie="uin="+user.getUin()+"; skey="+user.getPSKey();
        try
        {
            String authCookie="uin="+user.getUin()+"; useopenid=1"+
                    "; appid=YOUR_APP_ID; openid="+user.getOpenId()+"; access_token="+user.getAccessToken();
            rspJson=okHttpGet("https://task.example/index.php/api/getAllGift", params, authCookie);
        }catch (Exception e){
            Log.e(TAG, "GET_GIFT Fail");
        }

        return rspJson;
    }

    /**
     * 获得用户礼品
     * @param user    user
     * @param page    page
     * @param perNum  perNum
     * @return 用户的礼品
     */
    public static JSONObject getMyGiftsFromRemote(TestUser user, int page, int perNum){
        // Same paging parameters as getGiftFromRemote, but lists only this user's gifts.
        JSONObject rspJson=null;

        Map<String, String> params = new HashMap<String, String>();

        params.put("page",String.valueOf(page));
        params.put("perNum",String.valueOf(perNum));

        String cookie="uin="+user.getUin()+"; skey="+user.getPSKey();
        try
        {
            String authCookie="uin="+user.getUin()+"; useopenid=1"+
                    "; appid=YOUR_APP_ID; openid="+user.getOpenId()+"; access_token="+user.getAccessToken();
            rspJson=okHttpGet("https://task.example/index.php/api/getMyGift", params, authCookie);
        }catch (Exception e){
            Log.e(TAG, "GET_MY_GIFT Fail");
        }

        return rspJson;
    }

    /**
     * 礼品兑换
     *
     * @param user
     * @param giftId
     * @param recipient
     * @param address
     * @param phoneNo
     * @return
     */
    public static JSONObject giftExchangeFromRemote(TestUser user, long giftId, String recipient, String address, String phoneNo){
        // The exchange is sent with okHttpPostForm, so the phone number stays out of the URL.
        // String.valueOf turns a null recipient, address or phone number into the text "null".
        JSONObject rspJson = null;

        Map<String, String> params = new HashMap<String, String>();

        params.put("giftId",String.valueOf(giftId));
        params.put("recipient",String.valueOf(recipient));
        params.put("address",String.valueOf(address));
        params.put("phoneNo",String.valueOf(phoneNo));

        String cookie="uin="+user.getUin()+"; skey="+user.getPSKey();
        try
        {
            String authCookie="uin="+user.getUin()+"; useopenid=1"+
                    "; appid=YOUR_APP_ID; openid="+user.getOpenId()+"; access_token="+user.getAccessToken();
            rspJson=okHttpPostForm("https://task.example/index.php/api/changeGift", params, authCookie);
        }catch (Exception e){
            // Any exception is caught, and the method then returns null.
            Log.e(TAG, "GET_GIFT Fail");
        }

        return rspJson;
    }
}

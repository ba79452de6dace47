/*
 * Sets up the process at startup (multidex, logging, Weex and the image loader) and holds
 * process-wide caches of products, per-package app configs, keyword explanations and case
 * feedback. Four AsyncTask inner classes fill these caches. Each is started by an
 * update...FromServer method, fetches JSON through an HTTP helper using the stored user, checks
 * that "result" is 0, and replaces the matching field with a newly built collection.
 * getProductConfig resolves a package and version to a config through fallbacks.
 * hasDeviceFeedbackByOtherUin combines that config with the feedback list to decide whether other
 * users have already sent enough feedback for the current case. The tasks run in the background,
 * so readers see the previous contents (or the initial empty collections) until a task finishes.
 */
package com.tencent.zb;

import android.support.multidex.MultiDex;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.tencent.zb.models.AppConfig;
import com.tencent.zb.models.KeywordExplain;
import com.tencent.zb.models.Product;
import com.tencent.zb.models.TestCaseFeedback;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.HttpRequest;
import com.tencent.zb.utils.http.KeywordHttpRequest;
import com.tencent.zb.utils.http.ProductHttpRequest;
import com.tencent.zb.utils.http.TaskHttpRequest;
import com.tencent.zb.weex.HttpAdapter;
import com.tencent.zb.weex.ImageAdapter;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.tencent.tauth.Tencent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestApplication extends Application {

	/**
	 * GetCasesFeedback declares no tag of its own, so its log lines also use this one.
	 */
	public static final String TAG = "TestApplication";

    /**
     * This is static, so every instance shares it; GetProducts and setProducts replace it.
     */
    public static ArrayList<Product> mProducts = new ArrayList<Product>();
    /**
     * Keys are "pkgName_pkgVersion". The field is volatile so that a map swapped in by the
     * background task is visible to readers on other threads. It is null after a fetch that
     * returned no entries.
     */
    public static volatile HashMap<String, AppConfig> mAppConfigMap = new HashMap<String, AppConfig>();
    /**
     * Keys are "product_name". This becomes null when a fetch returns an empty list, so
     * getKeywordExplain can return null.
     */
    public HashMap<String, KeywordExplain> mKeywordExplainMap = new HashMap<String, KeywordExplain>();
    /**
     * Each entry pairs a user uin with a case id; hasDeviceFeedbackByOtherUin counts these entries
     * per case.
     */
    public ArrayList<TestCaseFeedback> mCasesFeedback = new ArrayList<TestCaseFeedback>();
	public static Tencent mTencent;

    /**
     * Configures the process-wide ImageLoader singleton. onCreate calls this only when the
     * singleton is not yet initialised.
     */
    private void initImageLoader(Context context) {
        //创建配置ImageLoader(所有的选项都是可选的,只使用那些你真的想定制)，这个可以设定在APPLACATION里面，设置为全局的配置参数
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);

        config.threadPriority(3);
        // Keeps only one decoded size of each image in the memory cache.
        config.denyCacheImageMultipleSizesInMemory();
        // Disk cache file names are MD5 hashes of the URI, so any URI maps to a valid file name.
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());

        config.diskCacheSize(10 * 1024 * 1024); //10 MiB
        // LIFO loads the most recently requested image first, so new requests do not wait behind
        // older queued ones.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        // Images are fetched where HttpRequest sends its requests (the zb.server setting), like the API calls.
        config.imageDownloader(new BaseImageDownloader(context) {
            @Override
            protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                return super.getStreamFromNetwork(HttpRequest.serverUrl(imageUri), extra);
            }
        });
        ImageLoader.getInstance().init(config.build());
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run in attachBaseContext, before onCreate. Classes kept in
        // secondary dex files cannot load until it has run.
        MultiDex.install(this);
    }
	
	/**
	 * Returns the live field, so the caller sees whatever list the last fetch or setCasesFeedback
	 * put there.
	 */
	public ArrayList<TestCaseFeedback> getCasesFeedback() {
		return mCasesFeedback;
	}
	
	/**
	 * Can return null once a keyword fetch has returned no entries.
	 */
	public HashMap<String, KeywordExplain> getKeywordExplain() {
		return mKeywordExplainMap;
	}
	
    /**
     * Lookup order is exact "pkg_version", then the package-wide "pkg_0" entry, then the "_"
     * entry. For pkg "com.x" and version "2.1" it tries "com.x_2.1", then "com.x_0", then "_". A
     * fresh default AppConfig is returned when the map is null or empty, or when no entry matches.
     */
    public AppConfig getProductConfig(String pkg, String version) {
    	// The default is created up front so that the early return and the no-match case share one
    	// result.
    	AppConfig config = new AppConfig();
    	// Reads the volatile field once into a local, so every check below uses the same map even
    	// if GetAllProductConfig swaps in a new one meanwhile.
    	HashMap<String, AppConfig> configMap = mAppConfigMap;
    	if(configMap == null || configMap.size() < 1) {
    		return config;
    	}
    	if(configMap.containsKey(pkg + "_" + version)) {
    		config = configMap.get(pkg + "_" + version);
    	} else if(configMap.containsKey(pkg + "_0")){
    		config = configMap.get(pkg + "_0");
    	} else if(configMap.containsKey("_")) {
    		// "_" is the key GetAllProductConfig builds for an entry whose pkgName and pkgVersion
    		// are both missing or empty. If no such entry exists, the fresh default is kept.
    		config = configMap.get("_");
    	}
		return config;
	}
    
    public ArrayList<Product> getProducts() {
        return mProducts;
    }

    public Tencent getTencent() {
    	// Created on first use and kept in the static field, so every later caller gets the same
    	// instance.
    	if(mTencent == null) {
    		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
    	}
		return mTencent;
	}
    
    //返回1，说明指定手机上的任务已经存在他人反馈
    public int hasDeviceFeedbackByOtherUin(TestUser user, String savedDevice) {
		//返回值为0表示无其他人反馈，返回值为1表示有其他人反馈已经达到预设手机数量，返回值为2表示无需检测手机
    	int result = 0;
		// The null check comes after equals, which still works because "".equals(null) is false.
		if(!"".equals(savedDevice) && savedDevice != null) {//只要检测的手机不为空，都进行此判断
			AppConfig config = getProductConfig(user.getTestTask().getPackageName(), user.getTestTask().getVersion());
	        // Counts feedback on this case from users other than this one.
	        int deviceCnt = 0;
			for(int i = 0; i < mCasesFeedback.size(); i++) {
				TestCaseFeedback feedback = mCasesFeedback.get(i);
				// Entries with the same uin are skipped, so a user's own earlier feedback never
				// counts. Example: the list is [(B,7),(C,9)] and user A is on case 7; only B
				// matches, so deviceCnt becomes 1.
				if(!feedback.getUin().equals(user.getUin()) && feedback.getCaseId() == user.getTestCase().getId()) {
					deviceCnt++;
					// Returns as soon as the count reaches the threshold. With deviceAccountCnt 1,
					// the first matching entry returns 1. With 0 or less, the first match also
					// returns 1 because 1 >= 0.
					if(deviceCnt >= config.getDeviceAccountCnt()) {
						return 1;
					}
				}
			}
		} else {//此用例不需要检测手机，直接返回可以进行反馈
			result = 2;
		}
		// This is 0 when the loop ends under the threshold, including when the feedback list is
		// empty.
		return result;
    }

    /**
     * Runs first in onCreate. The path passed in comes from DeviceUtil.getLogPath for the
     * application context.
     */
    public void initLogUtils() {
        d.b.a.a.d_2.d_3 logConfig = d.b.a.a.d_2.e();
        logConfig.e(false);
        logConfig.b(false);
        logConfig.d((String) null); // tag 不用了
        logConfig.d(true); // get log
        logConfig.c(true); // out to file
        logConfig.a(DeviceUtil.getLogPath(getApplicationContext()));
        logConfig.c("ct");//second prefix
        logConfig.a(true);// is reserve local
        logConfig.a(2); // file level
        logConfig.b(2); // 本地log文件最大为2MB
        logConfig.c(10); // 保存10天
        logConfig.b(".log");
        logConfig.d(1);
        d.b.a.a.d_2.a(new Object[]{TAG, "log config: " + logConfig.toString()});
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Logging, Weex and the image loader share one try block. An exception in any step
            // skips the steps after it and is only logged.
            initLogUtils();
            //Weex初始化
            InitConfig.Builder configuration = new InitConfig.Builder();
            configuration.setImgAdapter(new ImageAdapter());
            configuration.setHttpAdapter(new HttpAdapter());
            // Weex uses the app's own ImageAdapter and HttpAdapter for its images and network
            // requests.
            WXSDKEngine.initialize(this, configuration.build());
            // The ImageLoader singleton lives for the whole process, so this check keeps it from
            // being configured a second time.
            if (!ImageLoader.getInstance().isInited()) {
                initImageLoader(getApplicationContext());
            }
        } catch (Exception e) {
        	Log.e(TAG, "application onCreate error: " + e.toString());
        }
    }

    /**
     * Returns at once. The map is replaced later on the background thread, so a read right after
     * this call still sees the old map.
     */
    public void updateKeywordExplainFromServer() {
    	// The empty keyword and product are passed straight into the request.
    	new GetKeywordExplain("", "").execute();
    }
    
    public void updateProductsFromServer() {
    	new GetProducts().execute();
    }
    public void updateProductConfigFromServer() {
    	// Like the other update methods, this returns before the config map is replaced.
    	new GetAllProductConfig().execute();
    }
    public void updateCasesFeedbackFromServer() {
        new GetCasesFeedback().execute();
    }

    public void setProducts(ArrayList<Product> products) {
		// Replaces the shared static list for all instances.
		TestApplication.mProducts = products;
	}
    
    public void setCasesFeedback(ArrayList<TestCaseFeedback> casesFeedback) {
    	mCasesFeedback = casesFeedback;
    }

    public void setUser(TestUser user) {
    	// Saving the user is left to UserUtil; the background tasks read it back through
    	// UserUtil.getUser.
    	UserUtil.setUser(this, user);
    }

    /**
     * Fetches the product list and replaces the static mProducts. It reports true only when
     * "result" is 0, every entry parsed and the task was not cancelled. A non-zero result or any
     * exception leaves it returning false.
     */
    public class GetProducts extends AsyncTask<Void, Void, Boolean> {
        public static final String TAG = "GetProducts";

        public TestUser mUser;

        public GetProducts(){
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Boolean doInBackground(Void... arg0) {
            Log.d(TAG, "SyncTask start");

            boolean f = false;
            try {
                mUser = UserUtil.getUser(getApplicationContext());
                JSONObject jsonProducts = ProductHttpRequest.getProductListFromServer(mUser, 0);
                // getInt throws when "result" is missing; the catch below turns that into false.
                int result = jsonProducts.getInt("result");
                if (result != 0) {
                    Log.d(TAG, "get product error.");
                    return f;
                } else {
                    // The new list is assigned to the static field first and then filled in place.
                    // If a later entry lacks a field, getString throws and the field keeps the
                    // entries added so far.
                    mProducts = new ArrayList<Product>();
                    JSONArray dataArr = jsonProducts.getJSONArray("data");
                    if(dataArr != null) {
                    	Log.d(TAG, "get product from remote, data:" + dataArr.toString());
                    }
                    for (int i = 0, size = dataArr.length(); i < size; i++) {
                        JSONObject obj = dataArr.getJSONObject(i);
                        Product product = new Product();
                        product.setId(obj.getInt("id"));
                        product.setName(obj.getString("name"));
                        product.setPkgPrefix(obj.getString("pkgPrefix"));
                        product.setProduct(obj.getString("product"));
                        product.setTags(obj.getString("tags"));
                        mProducts.add(product);
                    }
                    // Cancellation is checked only after parsing, so the field is already updated
                    // even when this returns false.
                    if (isCancelled()) {
                        return f;
                    } else {
                        return true;
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "get products from server error:"+ e.toString());
                return f;
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if(!result) {
            } else {
            }
        }
    }
    
    /**
     * Fetches every app config and rebuilds mAppConfigMap, which getProductConfig reads. It
     * reports true even when the response is null or "result" is non-zero; in those cases the old
     * map is kept. Only an exception or cancellation yields false.
     */
    public class GetAllProductConfig extends AsyncTask<Void, Void, Boolean> {
        public static final String TAG = "GetAllProductConfig";

        public GetAllProductConfig(){
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Boolean doInBackground(Void... arg0) {
            Log.d(TAG, "GetAppConfig start");

            boolean f = false;
            try {
            	TestUser user = UserUtil.getUser(getApplicationContext());
                JSONObject server = TaskHttpRequest.getAllAppConfig(user);
                if(server != null) {
                    int result = server.getInt("result");
                    if (result == 0) {
                    	// The map is built locally and assigned in one step, so readers get either
                    	// the old map or the complete new one.
                    	HashMap<String, AppConfig> configMap = new HashMap<String, AppConfig>();
                        JSONArray dataArr = server.getJSONArray("data");
                        for (int i = 0, size = dataArr.length(); i < size; i++) {
                            JSONObject obj = dataArr.getJSONObject(i);
                            AppConfig product = new AppConfig();
                            // Each missing key falls back to a default. For example, maxInterval
                            // falls back to 1800, minInterval to 3, imgCompress to 1 and
                            // deviceAccountCnt to 1.
                            product.setId(obj.has("id")?obj.getInt("id"):0);
                            product.setPkgName(obj.has("pkgName")?obj.getString("pkgName"):"");
                            product.setPkgVersion(obj.has("pkgVersion")?obj.getString("pkgVersion"):"");
                            product.setLogPath(obj.has("logPath")?obj.getString("logPath"):"");
                            product.setInstLogPath(obj.has("instLogPath")?obj.getString("instLogPath"):"");
                            product.setBeforeCase(obj.has("beforeCase")?obj.getString("beforeCase"):"");
                            product.setAfterCase(obj.has("afterCase")?obj.getString("afterCase"):"");
                            product.setLogType(obj.has("logType")?obj.getString("logType"):"");
                            product.setMaxInterval(obj.has("maxInterval")?obj.getLong("maxInterval"):1800);
                            product.setMinInterval(obj.has("minInterval")?obj.getLong("minInterval"):3);
                            product.setLogSizeBeforeStart(obj.has("logSizeBeforeStart")?obj.getLong("logSizeBeforeStart"):0);
                            product.setMaxLogSize(obj.has("maxLogSize")?obj.getLong("maxLogSize"):20971520.0, "kb");
                            product.setMinLogSize(obj.has("minLogSize")?obj.getLong("minLogSize"):0.0, "kb");
                            product.setAppealLogSize(obj.has("appealLogSize")?obj.getLong("appealLogSize"):0);
                            product.setImgCompress(obj.has("imgCompress")?obj.getInt("imgCompress"):1);
                            product.setDeviceAccountCnt(obj.has("deviceAccountCnt")?obj.getInt("deviceAccountCnt"):1);
                            // With pkgName "com.x" and no pkgVersion, the key is "com.x_". With
                            // both missing, the key is "_", which is getProductConfig's last
                            // fallback. A later entry with the same key overwrites an earlier one.
                            configMap.put(product.getPkgName() + "_" + product.getPkgVersion(), product);
                        }
                        if(configMap.size() < 1) {
                        	// An empty result is stored as null, which getProductConfig handles
                        	// the same way as an empty map.
                        	configMap = null;
                        }
                        mAppConfigMap = configMap;
                    }
                }
                if (isCancelled()) {
                    return f;
                } else {
                    return true;
                }
            } catch (Exception e) {
                Log.d(TAG, "get all product config from server error:"+ e.toString());
                return f;
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if(!result) {
            } else {
            }
        }
    }
    
    /**
     * Fetches keyword explanations for the given keyword and product and rebuilds
     * mKeywordExplainMap. A non-zero result, an exception or cancellation yields false.
     */
    public class GetKeywordExplain extends AsyncTask<Void, Void, Boolean> {
        public static final String TAG = "GetKeywordExplain";
       
        public TestUser mUser;
        public String mProduct;
        public String mKeyword;

        /**
         * Only stores and logs the arguments; the request uses them in doInBackground.
         */
        public GetKeywordExplain(String keyword, String product){
        	mProduct = product;
        	mKeyword = keyword;
        	Log.d(TAG, "mProduct:" + mProduct);
        	Log.d(TAG, "mKeyword:" + mKeyword);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Boolean doInBackground(Void... arg0) {
            Log.d(TAG, "SyncTask start");

            boolean f = false;
            try {
                mUser = UserUtil.getUser(getApplicationContext());
                JSONObject jsonKeywordExplains = KeywordHttpRequest.getKeywordExplainFromRemote(mUser, mProduct, mKeyword);
                int result = jsonKeywordExplains.getInt("result");
                if (result != 0) {
                    Log.d(TAG, "get keyword explain error.");
                    return f;
                } else {
                	// Like GetProducts, this assigns the new map to the field before filling it.
                	// An exception part way through leaves a partly filled map.
                	mKeywordExplainMap = new HashMap<String, KeywordExplain>();
                    JSONArray dataArr = jsonKeywordExplains.getJSONArray("data");
                    for (int i = 0, size = dataArr.length(); i < size; i++) {
                        JSONObject obj = dataArr.getJSONObject(i);
                        KeywordExplain keywordExplain = new KeywordExplain();
                        keywordExplain.setId(obj.has("id")?obj.getInt("id"):0);
                        String name = obj.has("name")?obj.getString("name"):"";
                        String product = obj.has("product")?obj.getString("product"):"";
                        String explain = obj.has("explain")?obj.getString("explain"):"";
                        String explainImg = obj.has("explainImg")?obj.getString("explainImg"):"";
                        keywordExplain.setName(name);
                        keywordExplain.setExplain(explain);
                        keywordExplain.setProduct(product);
                        keywordExplain.setExplainImg(explainImg);
                        // Keyed by "product_name"; a later entry with the same product and name
                        // replaces the earlier one.
                        mKeywordExplainMap.put(product+"_"+name, keywordExplain);
                    }
                    if(mKeywordExplainMap.size() < 1) {
                    	// An empty response leaves the field null rather than empty.
                    	mKeywordExplainMap = null;
                    }
                    if (isCancelled()) {
                        return f;
                    } else {
                        return true;
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "get keyword explain from server error:"+ e.toString());
                return f;
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if(!result) {
            } else {
            }
        }
    }
    
    /**
     * Fetches which users have given feedback on which cases and rebuilds mCasesFeedback for
     * hasDeviceFeedbackByOtherUin.
     */
    public class GetCasesFeedback extends AsyncTask<Void, Void, Boolean> {

        public TestUser mUser;

        public GetCasesFeedback(){
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Boolean doInBackground(Void... arg0) {
            Log.d(TAG, "Sync get cases feedback start");

            boolean f = false;
            try {
                mUser = UserUtil.getUser(getApplicationContext());

                // A null response skips parsing, so the previous list stays in place.
                JSONObject JsonCasesFeedback = TaskHttpRequest.getCassFeedback(mUser, getApplicationContext());

                if (JsonCasesFeedback != null) {
                    Log.d(TAG, "get cases feedback result json: " + JsonCasesFeedback);
                } else {
                    Log.d(TAG, "get cases feedback result is null");
                }
                if(JsonCasesFeedback != null) {
                    int result = JsonCasesFeedback.getInt("result");
                    Log.i(TAG, "get cases feedback result: " + false);
                    // A non-zero result also keeps the previous list.
                    if(result == 0) {
                        // The new list is assigned before the loop. If an entry lacks "uin" or
                        // "caseId", parsing throws and the field keeps the entries added so far.
                        mCasesFeedback = new ArrayList<TestCaseFeedback>();
                        JSONArray dataArr = JsonCasesFeedback.getJSONArray("data");
                        for (int i = 0; i < dataArr.length(); i++) {
                            JSONObject data = (JSONObject) dataArr.get(i);
                            TestCaseFeedback feedback = new TestCaseFeedback();
                            feedback.setUin(data.getString("uin"));
                            feedback.setCaseId(data.getInt("caseId"));
                            mCasesFeedback.add(feedback);
                        }
                    }
                }
                if(mCasesFeedback != null) {
                    Log.d(TAG, "get cases feedback result: " + mCasesFeedback.toString());
                }
                // Set to true whenever no exception occurred, even if the response was null or
                // "result" was non-zero.
                f = true;
            } catch (Exception e) {//目前没做错误码处理
                Log.e(TAG, "get cases feedback response is unknow", e);
            }
            return f;
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }
}

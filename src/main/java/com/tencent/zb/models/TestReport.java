/*
 * One test report record that can be written to a local database and turned into request
 * parameters. getArgumenets builds the ContentValues row and encodes imageFile as Java-serialized
 * bytes through serialize; deserialize reverses that encoding when the bytes are read back.
 * getParams builds a string map of the scalar and text fields. insertReport logs the row and hands
 * the report itself to the TestDBManager singleton.
 */
package com.tencent.zb.models;

import android.app.Activity;
import android.content.ContentValues;

import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.db.TestDBManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TestReport implements Serializable, IModelArguments {

	public static final long serialVersionUID = -4717815366585251221L;
	public static final String TAG = "TestTask";
	public int id;
	public String uin;
	public int type;
	public int caseId;
	public int result;
	public long startTime;
	public long endTime;
	public long sHandleLog;
	public long eHandleLog;
	public String functions;
	public String envInfo;
	public String imei;
	public String mid;
	public String mac;
	public String feedback;
	public int isClear;
	public String version;
	public String pkgDetail;
	public String logFile;
	/**
	 * Map from integer keys to file paths; it never goes into getParams and reaches the database
	 * only as serialized bytes.
	 */
	public HashMap<Integer, String> imageFile;
	public TestReport() {
		
	}
	
	/**
	 * Sets only these four values; times, device fields and files stay at their defaults until
	 * their setters run.
	 */
	public TestReport(String uin, int type, int caseId, int result) {
		this.uin = uin;
		this.type = type;
		this.caseId = caseId;
		this.result = result;
	}

	/**
	 * Returns null for null input or when reading or class lookup fails, so callers cannot tell a
	 * stored null map from a decode failure.
	 */
	public static HashMap<Integer, String> deserialize(byte[] array) {
		HashMap<Integer, String> imageFile = null;
		if (array == null) {
			return null;
		}
		ByteArrayInputStream bis = null;
		ObjectInputStream ois = null;
		try {
			bis = new ByteArrayInputStream(array);
			ois = new ObjectInputStream(bis);
			// The cast is unchecked: only the HashMap type is verified at run time, so the key and
			// value types are not checked until entries are used.
			imageFile = (HashMap<Integer, String>) ois.readObject();
			ois.close();
			bis.close();
		} catch (IOException e) {
			return null;
		} catch (ClassNotFoundException e) {
			return null;
		}
		
		return imageFile;
	}
	
	/**
	 * A null map is still written as a null reference, which yields a non-null byte array that
	 * deserialize turns back into null; only an IOException gives a null result.
	 */
	public static byte[] serialize(HashMap<Integer, String> filePath) {
		byte[] array = null;
		ByteArrayOutputStream bos = null;
		ObjectOutputStream oos = null;
		try {
			bos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bos);
			oos.writeObject(filePath);
			// Closing the object stream first flushes its buffered data into bos; taking the bytes
			// before this close could leave them incomplete.
			oos.close();
			bos.close();
			array = bos.toByteArray();
		} catch (IOException e) {
			return null;
		}

		return array;
	}

	@Override
	public ContentValues getArgumenets() {
		ContentValues values = new ContentValues();
		values.put("uin", uin);
		values.put("type", type);
		values.put("caseId", caseId);
		values.put("result", result);
		values.put("startTime", startTime);
		values.put("endTime", endTime);
		values.put("sHandleLog", sHandleLog);
		values.put("eHandleLog", eHandleLog);
		values.put("functions", functions);
		values.put("envInfo", envInfo);
		values.put("imei", imei);
		values.put("mid", mid);
		values.put("mac", mac);
		values.put("feedback", feedback);
		values.put("isClear", isClear);
		values.put("version", version);
		values.put("pkgDetail", pkgDetail);
		values.put("logFile", logFile);
		// Stored as the byte array from serialize, which is null if writing fails.
		values.put("imageFile", serialize(imageFile));
		return values;
	}

	public int getCaseId() {
		return caseId;
	}

	public String getEnvInfo() {
		return envInfo;
	}

	public String getFeedback() {
		return feedback;
	}

	public String getFunctions() {
		return functions;
	}

	public int getId() {
		return id;
	}
	
	public HashMap<Integer, String> getImageFile() {
		return imageFile;
	}
	
	public String getImei() {
		return imei;
	}

	public int getIsClear() {
		return isClear;
	}
	
	public String getLogFile() {
		return logFile;
	}

	public String getMac() {
		return mac;
	}

	public String getMid() {
		return mid;
	}

	/**
	 * Numeric fields are stringified. uin goes through String.valueOf(Object), so a null uin
	 * becomes the text null, while the other text fields are put as they are and may be null. id,
	 * logFile and imageFile are left out.
	 */
	public Map<String, String> getParams() {
		Map<String, String> reportParams = new HashMap<String, String>();
		reportParams.put("uin", String.valueOf(uin));
		reportParams.put("type", String.valueOf(type));
		reportParams.put("caseId", String.valueOf(caseId));
		reportParams.put("result", String.valueOf(result));
		reportParams.put("startTime", String.valueOf(startTime));
		reportParams.put("endTime", String.valueOf(endTime));
		reportParams.put("sHandleLog", String.valueOf(sHandleLog));
		reportParams.put("eHandleLog", String.valueOf(eHandleLog));
		reportParams.put("isClear", String.valueOf(isClear));
		reportParams.put("functions", functions);
		reportParams.put("envInfo", envInfo);
		reportParams.put("imei", imei);
		reportParams.put("mid", mid);
		reportParams.put("mac", mac);
		reportParams.put("feedback", feedback);
		reportParams.put("pkgDetail", pkgDetail);
		reportParams.put("version", version);
		return reportParams;
	}
	
	public String getPkgDetail() {
		return pkgDetail;
	}

	public int getResult() {
		return result;
	}

	public String getUin() {
		return uin;
	}
	
	public long geteHandleLog() {
		return eHandleLog;
	}

	public long getsHandleLog() {
		return sHandleLog;
	}

	/**
	 * Building the ContentValues for the log line runs serialize once just for logging; the
	 * database manager then receives this report and the user, not those values.
	 */
	public void insertReport(Activity activity, TestUser user) {
		TestDBManager dbManager = TestDBManager.getInstance();
		Log.d(TAG, "insert task into db : " + getArgumenets());
		dbManager.insertReportToDB(activity, this, user);
	}
	
	public void setCaseId(int caseId) {
		this.caseId = caseId;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setEnvInfo(String envInfo) {
		this.envInfo = envInfo;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}

	public void setFunctions(String functions) {
		this.functions = functions;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public void setImageFile(HashMap<Integer, String> imageFile) {
		this.imageFile = imageFile;
	}
	
	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setIsClear(int isClear) {
		this.isClear = isClear;
	}
	
	public void setLogFile(String logFile) {
		this.logFile = logFile;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public void setPkgDetail(String pkgDetail) {
		this.pkgDetail = pkgDetail;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUin(String uin) {
		this.uin = uin;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	public void seteHandleLog(long eHandleLog) {
		this.eHandleLog = eHandleLog;
	}

	public void setsHandleLog(long sHandleLog) {
		this.sHandleLog = sHandleLog;
	}
	
	/**
	 * Prints imageFile through HashMap.toString rather than in its serialized form.
	 */
	@Override
	public String toString() {
		return "TestReport [id=" + id + ", type=" + type + ", uin=" + uin
				+ ", caseId=" + caseId + ", result=" + result + ", startTime="
				+ startTime + ", endTime=" + endTime + ", sHandleLog="
				+ sHandleLog + ", eHandleLog=" + eHandleLog + ", functions="
				+ functions + ", envInfo=" + envInfo + ", feedback=" + feedback
				+ ", isClear=" + isClear + ", version=" + version
				+ ", pkgDetail=" + pkgDetail + ", logFile=" + logFile 
				+ ", imageFile=" + imageFile + ", imei=" + imei + ", mid=" + mid + ", mac=" + mac + "]";
	}
	
}

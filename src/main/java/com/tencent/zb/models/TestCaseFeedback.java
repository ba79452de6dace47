/*
 * Serializable pairing of a uin string with a case id, built through either constructor and
 * exposed through getters, setters and toString.
 */
package com.tencent.zb.models;

import java.io.Serializable;

public class TestCaseFeedback implements Serializable{
	
	
	public static final long serialVersionUID = -3628233600781082087L;
	public String uin;
	public int caseId;
	public int getCaseId() {
		return caseId;
	}
	public String getUin() {
		return uin;
	}
	public void setCaseId(int caseId) {
		this.caseId = caseId;
	}
	public void setUin(String uin) {
		this.uin = uin;
	}
	@Override
	public String toString() {
		return "TestCaseFeedback [uin=" + uin + ", caseId=" + caseId + "]";
	}
	/**
	 * Routes both arguments through the setters instead of assigning the fields directly.
	 */
	public TestCaseFeedback(String uin, int caseId) {
		super();
		this.setUin(uin);
		this.setCaseId(caseId);
	}
	public TestCaseFeedback() {
		super();
		
	}
	
}

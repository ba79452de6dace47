/*
 * Serializable holder for pass statistics (a total count, a pass count, a pass rate and an
 * integral sum), read and written through plain getters and setters.
 */
package com.tencent.zb.models;

import java.io.Serializable;
import java.math.BigDecimal;

public class TaskPassInfo implements Serializable { 
	
	public static final long serialVersionUID = -4715812363585251221L;
	public int totalCnt;
	public int passCnt;
	public double passRate;
	public int totalIntegral;
	public TaskPassInfo(){
		
	}
	
	
	/**
	 * Stores passRate exactly as given; only setPassRate rounds it.
	 */
	public TaskPassInfo(int totalCnt, int passCnt, double passRate,
			int totalIntegral) {
		super();
		this.totalCnt = totalCnt;
		this.passCnt = passCnt;
		this.passRate = passRate;
		this.totalIntegral = totalIntegral;
	}
	public int getPassCnt() {
		return passCnt;
	}
	public double getPassRate() {
		return passRate;
	}
	public int getTotalCnt() {
		return totalCnt;
	}
	public int getTotalIntegral() {
		return totalIntegral;
	}
	public void setPassCnt(int passCnt) {
		this.passCnt = passCnt;
	}
	public void setPassRate(double passRate) {
		// Builds the BigDecimal from the double and rounds to two places half-up, so 0.125 (exact
		// in binary) becomes 0.13, while a value whose binary form sits just under a half rounds
		// down.
		BigDecimal b = new BigDecimal(passRate);
		double f  = b.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
		this.passRate = f;
	}
	public void setTotalCnt(int totalCnt) {
		this.totalCnt = totalCnt;
	}
	public void setTotalIntegral(int totalIntegral) {
		this.totalIntegral = totalIntegral;
	}
	
	@Override
	public String toString() {
		return "TaskPassInfo [totalCnt=" + totalCnt + ", passCnt=" + passCnt
				+ ", passRate=" + passRate + ", totalIntegral=" + totalIntegral
				+ "]";
	}
	
	
}

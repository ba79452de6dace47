/*
 * Subclasses TestTask with no added state, only its own serialVersionUID.
 */
package com.tencent.zb.models;

/**
 * 调查任务
 *
 */
public class DiaoChaTask extends TestTask {

  public static final long serialVersionUID = -8574054876043692605L;

}

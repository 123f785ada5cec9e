/*
 * Joins two counts into one status line; for example, "3" and "5" give "3人已经完成 | 5人正在练习".
 */
package com.velnomex.home.bean;

public class PracticeStatusFormatter {
	/**
	 * XXX人已经完成 | XX人正在练习
	 */
	public static String formatPracticeStatus(String finished,String learning){
		StringBuffer sb = new StringBuffer();
		sb.append(finished).append("人已经完成").append(" | ");
		sb.append(learning).append("人正在练习");
		return sb.toString();
	}
}

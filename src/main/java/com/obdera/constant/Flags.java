package com.obdera.constant;

/**
 * 全局标记
 */
public class Flags {

	/** 登录、注册、下单或取消订单后置为 true，订单列表见到后刷新并复位 */
	public static boolean orderChanged;
}

/*
 * Numeric codes that must match the server: market types sent as market_type, message types, read
 * states and goods delivery states, plus one mutable static, currentMarketType, that records the
 * list currently shown.
 */
package com.obdera.constant;

/**
 * 常量。取值须与服务器一致
 */
public class Constant {

	/**
	 * 商家类型，getValue() 为请求参数 market_type
	 */
	public enum MarketType {
		CVS(1), FRUIT(2), FLOWER_AND_CAKE(3), HOTPOT(4), MEDICINE(5);

		private int value;

		MarketType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/** 从主页打开商家列表时的商家类型（便利店） */
	public static final int MARKET_LIST_TYPE = 1;

	/** 商家列表当前的商家类型，由 MarketListAct 记下 */
	public static int currentMarketType;

	/** 消息类型：订单、优惠、促销、物流 */
	public static final int MSG_TYPE_ORDER = 1;
	/**
	 * The message type codes are not consecutive (1, 3, 4, 7); each must equal the server's
	 * number, so none may be renumbered.
	 */
	public static final int MSG_TYPE_DISCOUNT = 3;
	public static final int MSG_TYPE_PROMOTION = 4;
	public static final int MSG_TYPE_LOGISTICS = 7;

	/** 消息读取状态：未读、已读 */
	public static final int MSG_UNREAD = 2;
	public static final int MSG_READ = 1;

	/** 订单商品状态：未配送、配送中、已配送、已取消 */
	public static final int GOODS_STATE_UNDELIVERED = 1;
	public static final int GOODS_STATE_DELIVERING = 2;
	public static final int GOODS_STATE_DELIVERED = 3;
	public static final int GOODS_STATE_CANCELED = 4;
}

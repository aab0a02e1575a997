/*
 * Groups integer codes used with the server and between pages. The two enums expose their codes
 * through intValue, and the two classes hold boxed Integer constants.
 */
package com.velnoto.company.utils;

/**
 * 枚举类型集合
 */
public class EnumUtil {

	/**
	 * 接口认证类型，随请求头 AuthenticationType 发送给服务端
	 */
	public enum AuthenticationType {
		不认证(0), 普通认证(1);

		private final int value;

		AuthenticationType(int value) {
			this.value = value;
		}

		public int intValue() {
			return value;
		}
	}

	/**
	 * 机构功能介绍类型（FunctionList 通过 Intent 传给 FunctionInfo，由 getIntExtra 读取）
	 */
	public static final class CompanyFunctionType {
		public static final Integer 公益工作 = 1;
		public static final Integer 活动通知 = 2;
		/**
		 * 公益工作 and 活动通知 match HomeDataType, but 捐赠信息 is 3 here and 4 there, so the two sets of
		 * codes cannot be swapped.
		 */
		public static final Integer 捐赠信息 = 3;
	}

	/**
	 * 首页数据类型（TabHomeLoader.mDataType 为 int，与 TabHomeDataMenu 之间通过 Intent 传递）
	 */
	public static final class HomeDataType {
		public static final Integer 公益工作 = 1;
		public static final Integer 活动通知 = 2;
		public static final Integer 紧急呼叫 = 3;
		public static final Integer 捐赠信息 = 4;
	}

	/**
	 * 消息类型，对应服务端消息列表中的 TypeID
	 */
	public enum Message_Type {
		工作报名通知(1), 计时工作提交通知(2), 机构认证是否通过通知(3), 工作审核是否通过通知(4), 通知机构端注销(5);

		private final int value;

		Message_Type(int value) {
			this.value = value;
		}

		public int intValue() {
			return value;
		}
	}
}

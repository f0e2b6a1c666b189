package com.mivara.deyijia.data;

/**
 * The user's contracts as order/readorder answers them: the deployer's (des_order_list) and the
 * designer's (dep_order_list). timeTag is the moment the answer was cached.
 */
public class ContractsData {

	private OrderList des_order_list;
	private OrderList dep_order_list;
	private long timeTag;

	public OrderList getDes_order_list() {
		return des_order_list;
	}

	public OrderList getDep_order_list() {
		return dep_order_list;
	}

	public long getTimeTag() {
		return timeTag;
	}

	public void setTimeTag(long timeTag) {
		this.timeTag = timeTag;
	}

	/**
	 * One contract card: its order number, company, price, start and completion times, current
	 * progress and the charged and paid amounts.
	 */
	public static class OrderList {

		private String order_uniqid;
		private String company_name;
		private String price;
		private String create_time;
		private String order_complete_time;
		private String p_progress;
		private String p_invoice_charge;
		private String p_invoice_paid;

		public String getOrder_uniqid() {
			return order_uniqid;
		}

		public String getCompany_name() {
			return company_name;
		}

		public String getPrice() {
			return price;
		}

		public String getCreate_time() {
			return create_time;
		}

		public String getOrder_complete_time() {
			return order_complete_time;
		}

		public String getP_progress() {
			return p_progress;
		}

		public String getP_invoice_charge() {
			return p_invoice_charge;
		}

		public String getP_invoice_paid() {
			return p_invoice_paid;
		}
	}
}

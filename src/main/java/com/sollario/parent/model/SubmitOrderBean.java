/*
 * Holds one order's fields for submission: fee and validity months, five shipping fields and seven
 * product fields. They are exposed both as public fields and through getters and setters, and
 * toString lists every field for logging. Prices other than fee_amount are strings, so no
 * arithmetic is done on them here.
 */
package com.sollario.parent.model;

public class SubmitOrderBean {
	/**
	 * The amount is a float, so decimal fees are stored approximately; valid_month_num is a plain
	 * count with no range check.
	 */
	public float  fee_amount;
	public long  valid_month_num;
	
	public String ship_name;
	public String  ship_phone;
	public String  ship_address;
	public String  ship_mobile;
	public String  ship_zip_code;
		
	public String product_id;
	public String product_sn;
	public String product_name;
	public String  product_sale_price;
	public String  product_quantity;
	public String  product_type;
	/**
	 * This field has no getter or setter, so it is set only through the public field; toString
	 * still prints it.
	 */
	public String  product_old_price;
	
	
	/**
	 * The getters and setters pass values straight through with no validation. Because the fields
	 * are also public, callers can bypass them.
	 */
	public float getFee_amount() {
		return fee_amount;
	}


	public void setFee_amount(float fee_amount) {
		this.fee_amount = fee_amount;
	}


	public long getValid_month_num() {
		return valid_month_num;
	}


	public void setValid_month_num(long valid_month_num) {
		this.valid_month_num = valid_month_num;
	}


	public String getShip_name() {
		return ship_name;
	}


	public void setShip_name(String ship_name) {
		this.ship_name = ship_name;
	}


	public String getShip_phone() {
		return ship_phone;
	}


	public void setShip_phone(String ship_phone) {
		this.ship_phone = ship_phone;
	}


	public String getShip_address() {
		return ship_address;
	}


	public void setShip_address(String ship_address) {
		this.ship_address = ship_address;
	}


	public String getShip_mobile() {
		return ship_mobile;
	}


	public void setShip_mobile(String ship_mobile) {
		this.ship_mobile = ship_mobile;
	}


	public String getShip_zip_code() {
		return ship_zip_code;
	}


	public void setShip_zip_code(String ship_zip_code) {
		this.ship_zip_code = ship_zip_code;
	}


	public String getProduct_id() {
		return product_id;
	}


	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}


	public String getProduct_sn() {
		return product_sn;
	}


	public void setProduct_sn(String product_sn) {
		this.product_sn = product_sn;
	}


	public String getProduct_name() {
		return product_name;
	}


	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}


	public String getProduct_sale_price() {
		return product_sale_price;
	}


	public void setProduct_sale_price(String product_sale_price) {
		this.product_sale_price = product_sale_price;
	}


	public String getProduct_quantity() {
		return product_quantity;
	}


	public void setProduct_quantity(String product_quantity) {
		this.product_quantity = product_quantity;
	}


	public String getProduct_type() {
		return product_type;
	}


	public void setProduct_type(String product_type) {
		this.product_type = product_type;
	}


	@Override
	public String toString() {
		// Appends every field as "name  == value  ", with two spaces on each side of ==, and a
		// null field prints as null. For fee_amount 9.9f and valid_month_num 12, the result starts
		// "fee_amount  == 9.9  valid_month_num  == 12  ".
		StringBuffer sb = new StringBuffer();
		
		sb.append("fee_amount  == "+fee_amount+"  ");
		sb.append("valid_month_num  == "+valid_month_num+"  ");
		sb.append("ship_name  == "+ship_name+"  ");
		sb.append("ship_phone  == "+ship_phone+"  ");
		sb.append("ship_address  == "+ship_address+"  ");
		sb.append("ship_mobile  == "+ship_mobile+"  ");
		sb.append("ship_zip_code  == "+ship_zip_code+"  ");
		sb.append("product_id  == "+product_id+"  ");
		sb.append("product_sn  == "+product_sn+"  ");
		sb.append("product_name  == "+product_name+"  ");
		sb.append("product_sale_price  == "+product_sale_price+"  ");
		sb.append("product_quantity  == "+product_quantity+"  ");
		sb.append("product_type  == "+product_type+"  ");
		sb.append("product_old_price  == "+product_old_price+"  ");
		
		return sb.toString();
	}
	
}

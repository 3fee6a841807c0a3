/*
 * Describes one curve of a chart: its name, its colour as an int, and its values in point order.
 */
package com.sollario.parent.model;

/**
 * 使用时间图表的一条曲线（名称、颜色、各点数值），不是 JSON 实体，交给 ChartView 绘制
 */
public class UseTimeBean {

	private String name;

	private int color;

	/**
	 * One string per chart point; the getter hands out this same array, so changing it changes the
	 * bean.
	 */
	private String[] time;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public String[] getTime() {
		return time;
	}

	public void setTime(String[] time) {
		this.time = time;
	}

}

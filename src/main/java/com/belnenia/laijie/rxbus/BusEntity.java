/*
 * Generic event payload that pairs an int tag with an optional value of type T; both setters
 * return the same instance so calls can be chained.
 */
package com.belnenia.laijie.rxbus;

/**
 * RxBus 实体类
 */

public class BusEntity<T> {

	private int tag;
	private T entity;

	public BusEntity() {
	}

	public BusEntity(int tag) {
		this.tag = tag;
	}

	public BusEntity(int tag, T entity) {
		this.tag = tag;
		this.entity = entity;
	}

	public int getTag() {
		return tag;
	}

	public BusEntity setTag(int tag) {
		this.tag = tag;
		return BusEntity.this;
	}

	public T getEntity() {
		return entity;
	}

	public BusEntity setEntity(T entity) {
		this.entity = entity;
		return BusEntity.this;
	}
}

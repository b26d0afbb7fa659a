/*
 * Carries a list of export objects together with the messages gathered while building it, so
 * lookups can return both in one value.
 */
package com.tordanor.vrs.releasetag.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VRSObjectListWrapper<E extends VRSObject> implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<E> list;
	private MessageList messageList;
	
	
	public VRSObjectListWrapper(){
		list = new ArrayList<E>();
		messageList = new MessageList();
	}
	
	/**
	 * @return the list
	 */
	public List<E> getVRSObjectList() {
		// Returns the internal list itself, so changes made through it show in the wrapper.
		return list;
	}

	/**
	 * @return the messageList
	 */
	public MessageList getMessageList() {
		return messageList;
	}
	
	public void add(E vrsObject){
		list.add(vrsObject);
	}
	
	public void addAll(Collection<E> vrsObjectList){
		list.addAll(vrsObjectList);
	}
	
}

/*
 * Wraps one Obligation with per-output delivery option objects (custom, email, post, copy-file)
 * and a map of entity overrides. The constructor fills each option list with size fresh objects.
 * Every indexed accessor takes a 1-based position and decrements it before reaching the 0-based
 * list, so positions outside 1..size throw IndexOutOfBoundsException. The list getters read the
 * obligation's outputs in iteration order, so position n there matches option position n only when
 * both follow the same order.
 */
package com.tordanor.vrs3.wf.obligationsync;

import com.tordanor.vrs.wf.util.CustomDeliveryOptions;
import com.tordanor.vrs.wf.util.EmailDeliveryOptions;
import com.tordanor.vrs.wf.util.PostDeliveryOptions;
import com.tordanor.vrs.wf.util.tasks.CopyFileDeliveryOptions;
import com.tordanor.vrs3.wf.ejb3.entity.Obligation;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationOutput;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObligationProperties {

	private Obligation obligation;
	private List<CustomDeliveryOptions> customDeliveryOptions;
	private List<EmailDeliveryOptions> emailDeliveryOptions;
	private List<PostDeliveryOptions> postDeliveryOptions;
	private List<CopyFileDeliveryOptions> copyFileDeliveryOptions;
	/**
	 * Initialised here and again in the constructor; setEntityOverrrides replaces the map
	 * outright, and the getter hands out the live map rather than a copy.
	 */
	private Map<Long, Long> entityOverrrides = new HashMap<Long, Long>();

	public ObligationProperties(Obligation obligation, int size) {
		this.obligation = obligation;
		customDeliveryOptions = new ArrayList<CustomDeliveryOptions>(size);
		emailDeliveryOptions = new ArrayList<EmailDeliveryOptions>(size);
		postDeliveryOptions = new ArrayList<PostDeliveryOptions>(size);
		copyFileDeliveryOptions = new ArrayList<CopyFileDeliveryOptions>(size);
		for (int i = 0; i < size; i++) {
			customDeliveryOptions.add(new CustomDeliveryOptions());
			emailDeliveryOptions.add(new EmailDeliveryOptions());
			postDeliveryOptions.add(new PostDeliveryOptions());
			copyFileDeliveryOptions.add(new CopyFileDeliveryOptions());
		}

		entityOverrrides = new HashMap<Long, Long>();
	}

	public CustomDeliveryOptions getCustomDeliveryOptions(int i) {
		// Position 1 maps to list index 0, so getCustomDeliveryOptions(1) returns the first entry;
		// the same shift applies to every indexed getter and setter below.
		return customDeliveryOptions.get(--i);
	}

	public void setCustomDeliveryOptions(int i,
			CustomDeliveryOptions customDeliveryOptions) {
		this.customDeliveryOptions.set(--i, customDeliveryOptions);
	}

	public EmailDeliveryOptions getEmailDeliveryOptions(int i) {
		return emailDeliveryOptions.get(--i);
	}

	public void setEmailDeliveryOptions(int i,
			EmailDeliveryOptions emailDeliveryOptions) {
		this.emailDeliveryOptions.set(--i, emailDeliveryOptions);
	}

	public PostDeliveryOptions getPostDeliveryOptions(int i) {
		return postDeliveryOptions.get(--i);
	}

	public void setPostDeliveryOptions(int i,
			PostDeliveryOptions postDeliveryOptions) {
		this.postDeliveryOptions.set(--i, postDeliveryOptions);
	}

	public CopyFileDeliveryOptions getCopyFileDeliveryOptions(int i) {
		return copyFileDeliveryOptions.get(--i);
	}

	public void setCopyFileDeliveryOptions(int i,
			CopyFileDeliveryOptions copyFileDeliveryOptions) {
		this.copyFileDeliveryOptions.set(--i, copyFileDeliveryOptions);
	}

	public Obligation getObligation() {
		return obligation;
	}

	public void setObligation(Obligation obligation) {
		this.obligation = obligation;
	}

	/**
	 * Returns an empty list when the obligation has no outputs; an output whose sign-off code is
	 * null adds a null rather than being skipped, and a null obligation throws
	 * NullPointerException.
	 */
	public List<String> getSignOffTypes() {
		List<String> list = new ArrayList<String>();
		if (obligation.getObligationOutputs() != null) {
			for (ObligationOutput obligationOutput : obligation
					.getObligationOutputs()) {
				list.add(obligationOutput.getSignOffTypeCD());
			}
		}
		return list;
	}

	public List<String> getDeliveryMethods() {
		List<String> list = new ArrayList<String>();
		if (obligation.getObligationOutputs() != null) {
			for (ObligationOutput obligationOutput : obligation
					.getObligationOutputs()) {
				list.add(obligationOutput.getDeliveryMethodCD());
			}
		}
		return list;
	}

	public List<String> getOutputFormats() {
		List<String> list = new ArrayList<String>();
		if (obligation.getObligationOutputs() != null) {
			for (ObligationOutput obligationOutput : obligation
					.getObligationOutputs()) {
				list.add(obligationOutput.getOutputFormatCD());
			}
		}
		return list;
	}

	/**
	 * Walks the outputs with a counter and sets delivery properties only on the one at 1-based
	 * position i, so i=2 updates the second output and an out-of-range i changes nothing. Every
	 * output is copied into a new ArrayList that then replaces the obligation's collection,
	 * keeping the original order.
	 */
	public void setDeliveryPropertiesTx(int i, String deliveryProperties) {
		--i;
		int count = 0;
		if (obligation.getObligationOutputs() != null) {
			List<ObligationOutput> obligationOutputs = new ArrayList<ObligationOutput>();
			for (ObligationOutput obligationOutput : obligation
					.getObligationOutputs()) {
				if (i == count) {
					obligationOutput.setDeliveryPropertiesTx(deliveryProperties);
				}
				++count;
				obligationOutputs.add(obligationOutput);
			}
			obligation.setObligationOutputs(obligationOutputs);
		}
	}

	public Map<Long, Long> getEntityOverrrides() {
		return entityOverrrides;
	}


	public void setEntityOverrrides(Map<Long, Long> entityOverrrides) {
		this.entityOverrrides = entityOverrrides;
	}
}

/*
 * Reports the serving cell as three integers, mcc, mnc and cell_id, stored as received and
 * returned unchanged by the getters.
 */
package com.galtenex.msp.event.signal;

import com.galtenex.msp.event.ServerEvent;

import java.net.URL;

public class CellInfoEvent extends ServerEvent {
	private static final long serialVersionUID = 1L;
	private final int mcc;
	private final int mnc;
	/**
	 * Delivered to listeners through ISignalListener.cellInfo.
	 */
	private final int cell_id;

	public CellInfoEvent(Object source, URL origin_url, int mcc, int mnc, int cell_id) {
		super(source, origin_url);
		this.mcc = mcc;
		this.mnc = mnc;
		this.cell_id = cell_id;
	}

	public int getMcc() {
		return mcc;
	}

	public int getMnc() {
		return mnc;
	}

	public int getCellId() {
		return cell_id;
	}
}

/*
 * Reports a modem state change, whose kind is the EModemEventType given at construction; the modem
 * type itself comes in ModemTypeEvent.
 */
package com.galtenex.msp.event.modem;

import com.galtenex.msp.event.ServerEvent;

import java.net.URL;

public class ModemEvent extends ServerEvent {
	private static final long serialVersionUID = 1L;
	private final EModemEventType type;

	public ModemEvent(Object source, URL origin_url, EModemEventType type) {
		super(source, origin_url);
		this.type = type;
	}

	public EModemEventType getType() {
		return type;
	}
}

package com.galtenex.msp.event.signal;

/**
 * Listener on the broadcast signal.
 */
public interface ISignalListener {
	/**
	 * Notification sent when the coverage state changes.
	 */
	void signalCoverage(SignalCoverageEvent e);

	/**
	 * Notification of the signal strength.
	 */
	void signalStrength(SignalStrengthEvent e);

	/**
	 * Notification of the signal measures.
	 */
	void signalInformation(SignalInformationEvent e);

	/**
	 * Notification of the service area identifiers received.
	 */
	void saiList(SAIListEvent e);

	/**
	 * Notification of the serving cell.
	 */
	void cellInfo(CellInfoEvent e);
}

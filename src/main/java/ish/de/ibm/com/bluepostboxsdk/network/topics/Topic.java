/*
 * Describes a messaging topic by name, quality of service, open flag and timeouts. Equality and
 * hashing use the name alone, so Topic instances act as map or set keys per topic name.
 */
package ish.de.ibm.com.bluepostboxsdk.network.topics;

import ish.de.ibm.com.bluepostboxsdk.network.manager.QoS;

public class Topic {

	private String name;
	private QoS qos;
	private boolean isOpen;
	private long retryTimeoutPeriod;
	private int timeout;

	public Topic(final String name, final QoS qos, final boolean isOpen) {
		this(name, qos, isOpen, 0);
	}

	public Topic(final String name, final QoS qos, final boolean isOpen, final int timeout) {
		super();
		this.name = name;
		this.qos = qos;
		this.isOpen = isOpen;
		this.timeout = timeout;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires the exact same class, so a subclass instance never equals a Topic even with the
		// same name.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final Topic other = (Topic) obj;
		// Only the name is compared; QoS, open flag and timeouts are ignored, and two null names
		// count as equal.
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		return true;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the qos
	 */
	public QoS getQos() {
		return this.qos;
	}

	/**
	 * @return the retryTimeoutPeriod
	 */
	public long getRetryTimeoutPeriod() {
		return this.retryTimeoutPeriod;
	}

	/**
	 * Gets the timeout
	 * 
	 * @return the timeout
	 */
	public int getTimeout() {
		return this.timeout;
	}

	@Override
	public int hashCode() {
		// Hashes only the name, with 0 for a null name, to stay consistent with equals.
		return (name == null) ? 0 : name.hashCode();
	}

	/**
	 * @return the isOpen
	 */
	public boolean isOpen() {
		return this.isOpen;
	}

	/**
	 * @param retryTimeoutPeriod the retryTimeoutPeriod to set
	 */
	void setRetryTimeoutPeriod(final long retryTimeoutPeriod) {
		this.retryTimeoutPeriod = retryTimeoutPeriod;
	}

	public void setTimeout(final int timeout) {
		this.timeout = timeout;
	}
}

// Stand-in for ksoap2 (served by no registry here): WebServiceModel only names the SOAP version.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;

	public final int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}

// Stand-in for ksoap2-android: org.ksoap2.serialization.MarshalBase64 (lets byte[] go out as c:base64).
package org.ksoap2.serialization;

public class MarshalBase64 {
    public void register(SoapSerializationEnvelope envelope) {
        envelope.base64Registered = true;
    }
}

// Stand-in for ksoap2-android: org.ksoap2.serialization.SoapSerializationEnvelope
// (writes the SOAP 1.1 request from bodyOut, reads the reply body into bodyIn).
package org.ksoap2.serialization;

import android.util.Base64;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;
    boolean base64Registered;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public String writeRequest() {
        SoapObject so = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder();
        sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
                .append("\" xmlns:c=\"").append(ENC).append("\" xmlns:v=\"").append(ENV).append("\">")
                .append("<v:Header /><v:Body>");
        String tag = dotNet ? so.name : "n0:" + so.name;
        sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(so.namespace))
                .append("\" id=\"o0\" c:root=\"1\">");
        for (int i = 0; i < so.propNames.size(); i++) {
            String n = so.propNames.get(i);
            Object v = so.propValues.get(i);
            if (v == null) {
                sb.append('<').append(n).append(" i:null=\"true\" />");
            } else if (v instanceof byte[]) {
                if (!base64Registered) {
                    throw new RuntimeException("Cannot serialize: byte[] without MarshalBase64");
                }
                sb.append('<').append(n).append(" i:type=\"c:base64\">")
                        .append(Base64.encodeToString((byte[]) v, Base64.DEFAULT)).append("</").append(n).append('>');
            } else {
                // Every value other than null and byte[] goes out typed d:string, even numbers and
                // booleans, which ksoap2's own marshalling types as d:int, d:long or d:boolean.
                sb.append('<').append(n).append(" i:type=\"d:string\">").append(escape(v.toString()))
                        .append("</").append(n).append('>');
            }
        }
        sb.append("</").append(tag).append("></v:Body></v:Envelope>");
        return sb.toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
        p.nextTag();
        p.require(XmlPullParser.START_TAG, ENV, "Envelope");
        p.nextTag();
        if ("Header".equals(p.getName())) {
            readElement(p);
            p.nextTag();
        }
        p.require(XmlPullParser.START_TAG, ENV, "Body");
        p.nextTag();
        boolean fault = ENV.equals(p.getNamespace()) && "Fault".equals(p.getName());
        Object body = readElement(p);
        if (fault) {
            // A Fault throws here during parse, whereas ksoap2 stores a SoapFault in bodyIn and
            // throws it from getResponse.
            throw new IOException("SOAP Fault: " + body);
        }
        bodyIn = body;
    }

    // Element with child elements -> SoapObject; text only -> String; nil -> null; empty -> empty SoapObject.
    private static Object readElement(XmlPullParser p) throws IOException, XmlPullParserException {
        SoapObject so = new SoapObject(p.getNamespace(), p.getName());
        boolean nil = "true".equals(p.getAttributeValue(XSI, "nil")) || "true".equals(p.getAttributeValue(XSI, "null"));
        boolean children = false;
        StringBuilder text = new StringBuilder();
        int ev;
        while ((ev = p.next()) != XmlPullParser.END_TAG) {
            if (ev == XmlPullParser.START_TAG) {
                children = true;
                String n = p.getName();
                so.addProperty(n, readElement(p));
            } else if (ev == XmlPullParser.TEXT) {
                text.append(p.getText());
            } else if (ev == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document");
            }
        }
        if (children) {
            return so;
        }
        if (nil) {
            return null;
        }
        // Text-only elements come back as a String here, not as ksoap2's SoapPrimitive.
        return text.length() > 0 ? text.toString() : so;
    }
}

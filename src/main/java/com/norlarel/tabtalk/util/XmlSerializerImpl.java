package com.norlarel.tabtalk.util;

import com.android.org.kxml2.io.KXmlSerializer;

/**
 * The platform's own XML serializer (the one that Xml.newSerializer returns), which writes the
 * bare elements that the tablet and the phone exchange.
 */
public final class XmlSerializerImpl extends KXmlSerializer {}

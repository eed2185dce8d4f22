/*
 * Reads and writes the XML stanzas exchanged with the remote side of the connection. Static
 * builders turn commands, states, messages, status changes and version data into small XML
 * strings, some through XmlSerializer and some by plain concatenation. processStream reads the
 * stream element by element, stores incoming messages and sync batches in MessageDatabase, and
 * reports each event to the handler as a Message with a numeric what code. The static
 * protocolVersion is shared by every instance and builder. A ver element overwrites it, and
 * smsSendXml and messageXml pick which elements to write from its current value, which stays at
 * the default until a ver arrives.
 */
package com.norlarel.tabtalk.util;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Xml;

import com.norlarel.tabtalk.BaseConnection;
import com.norlarel.tabtalk.data.ContentTypes;
import com.norlarel.tabtalk.event.CallEventRequest;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URISyntaxException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public final class SyncXmlCodec {

    /**
     * Overwritten by each ver element read in processStream. smsSendXml writes req from 265 up and
     * dat from 451 up. messageXml switches from an sms element to an mms element at 597.
     */
    public static int protocolVersion = 451;
    /**
     * Receives every event that processStream and parseSyncPart report. Each is posted with
     * sendToTarget, so it is handled on the handler's own thread.
     */
    Handler handler;

    /**
     * Constructor
     * @param h Handler to use to process messages
     */
    public SyncXmlCodec(Handler h) {
        handler = h;
    }

    /**
     * Parse a syncPart within a sync
     * @param parser
     * @param msgCount Messages counted so far
     * @param maxCount Total number of messages
     * @param reportInterval
     * @return The count given in the second attribute of the syncPart
     */
    private int parseSyncPart(XmlPullParser parser, int msgCount, int maxCount, int reportInterval)
            throws XmlPullParserException, IOException {
        // All messages of the part share one sync transaction. markTransactionSuccessful runs only
        // after the closing syncPart tag is checked, and endSync always runs in finally, so a
        // parse error reaches endSync without the success mark.
        MessageDatabase db = MessageDatabase.getInstance();
        db.beginSync();
        try {
            // Attributes are read by position, so their order in the element matters. A
            // non-numeric value throws NumberFormatException before any message is read.
            int threadIdOnPhone = Integer.parseInt(parser.getAttributeValue(0));
            int count = Integer.parseInt(parser.getAttributeValue(1));

            // nextTag returns END_TAG once the children run out, which ends the loop at the
            // closing syncPart. A child with any name other than sms fails the require below.
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                parser.require(XmlPullParser.START_TAG, null, "sms");
                IncomingMessage msg = parseSms(parser);
                // box is set here because parseSms only fills address, date, body and type.
                msg.box = 2;
                db.addIncoming(msg, false);

                // Progress is measured from the caller's running total. For example, with msgCount
                // 18 on entry and an interval of 10, posts fire when the total reaches 20 and
                // again at 30.
                msgCount++;
                if (msgCount % reportInterval == 0)
                    handler.obtainMessage(32, msgCount, maxCount)
                            .sendToTarget();
            }
            parser.require(XmlPullParser.END_TAG, null, "syncPart");
            db.markTransactionSuccessful();
            return count;
        }
        catch (XmlPullParserException e) {
            // Both catch blocks rethrow unchanged; only the finally clause does any work.
            throw e;
        }
        catch (IOException e) {
            throw e;
        }
        finally {
            db.endSync();
        }
    }

    /**
     * Parse a sms message
     * @param sms
     * @return
     */
    private static IncomingMessage parseSms(XmlPullParser sms) throws XmlPullParserException, IOException {
        // Fills fields by child tag name until the closing sms tag. A child with an unknown name
        // is not read with nextText, so the parser still sits on its start tag and the require
        // below throws XmlPullParserException.
        IncomingMessage msg = new IncomingMessage();
        while (sms.nextTag() == XmlPullParser.START_TAG) {
            String tag = sms.getName();
            if (tag.equals("n")) {
                msg.address = sms.nextText();
            }
            else if (tag.equals("d")) {
                // Long.parseLong and Integer.parseInt throw NumberFormatException on empty or
                // non-numeric text, and that exception leaves the parse.
                msg.date = Long.parseLong(sms.nextText());
            }
            else if (tag.equals("b")) {
                msg.body = sms.nextText();
            }
            else if (tag.equals("t")) {
                msg.type = Integer.parseInt(sms.nextText());
            }
            sms.require(XmlPullParser.END_TAG, null, tag);
        }
        sms.require(XmlPullParser.END_TAG, null, "sms");
        return msg;
    }

    /**
     * Send the syncEnd tag
     * @return
     */
    public static String syncEndTag() {
        return "</sync>";
    }

    /**
     * Send the syncStart tag
     * @return
     */
    public static String syncStartTag(int count) {
        // Built by concatenation, with tc always written as 0. processStream reads the first
        // attribute as the total message count and the second as the thread count.
        return "<sync c=\"" + count + "\" tc=\"0\">";
    }

    /**
     * Create a state XML message with an associated mode
     * @param state
     * @param sensitiveMode
     * @return
     * @throws IOException
     */
    public static String stateWithAf(int state, int sensitiveMode) throws IOException {
        // Passing null as the name makes stateXml write af instead of n.
        return stateXml(state, null, sensitiveMode);
    }

    /**
     * Serialize the beginning of a syncThread in XML format
     * @param thid Value of the part attribute
     * @param c Number of messages
     * @param n Address of the contact
     * @return The XML fragment
     */
    public static String syncThreadStart(int thid, int c, String n) {
        // Writes only the opening tag with its attributes and leaves it open; syncThreadEnd
        // supplies the matching close. If serialization throws, the trace is printed and null is
        // returned.
        String ret = null;
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startTag("", "syncThread");
            // processStream reads the third attribute, n, as the address for the thread lookup, so
            // the order part, c, n must be kept.
            serializer.attribute("", "part", Integer.toString(thid));
            serializer.attribute("", "c", Integer.toString(c));
            serializer.attribute("", "n", n);
            serializer.flush();
            ret = writer.toString();
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Summary:Create a state XML message with an associated name
     * @param state
     * @param name
     * @return
     * @throws IOException
     */
    public static String stateWithName(int state, String name) throws IOException {
        // With a name that is not null, stateXml writes n, and the 0 mode is not written at all.
        return stateXml(state, name, 0);
    }

    /**
     * Summary:Build a command XML stream
     * @param cmd
     * @param nameAttr
     * @param modeAttr
     * @return
     * @throws IOException
     */
    private static String commandXml(int cmd, String nameAttr, int modeAttr) throws IOException {
        // Writes a c_cmd element with cmd first, then n when nameAttr is not null, otherwise af.
        // processStream reads the second attribute by position: as a name for command 20 and as an
        // integer for command 21.
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter w = new StringWriter();
        serializer.setOutput(w);
        serializer.startTag("", "c_cmd");
        serializer.attribute("", "cmd", Integer.toString(cmd));
        if (nameAttr != null)
            serializer.attribute("", "n", nameAttr);
        else
            serializer.attribute("", "af", Integer.toString(modeAttr));
        serializer.endTag("", "c_cmd");
        serializer.flush();
        return w.toString();
    }

    /**
     * Summary:Create version xml
     * @param version
     * @param challenge
     * @param salt
     * @param includeMmsParams
     * @return
     * @throws IOException
     */
    public static String verXml(int version, String challenge, String salt,
            boolean includeMmsParams) throws IOException {
        // The attribute order code, c, s, then the three MMS values matches the positions
        // processStream reads from a ver element. processStream reads the MMS values only from
        // protocol 651 up, and only when more than three attributes are present.
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter w = new StringWriter();
        serializer.setOutput(w);
        serializer.startTag("", "ver");
        serializer.attribute("", "code", Integer.toString(version));
        serializer.attribute("", "c", challenge);
        serializer.attribute("", "s", salt);
        if (includeMmsParams) {
            // These are the current MmsSettings values; processStream stores received ones through
            // the matching setters.
            serializer.attribute("", "mmsSize", Integer.toString(MmsSettings.getMmsSize()));
            serializer.attribute("", "mmsHeight", Integer.toString(MmsSettings.getMmsHeight()));
            serializer.attribute("", "mmsWidth", Integer.toString(MmsSettings.getMmsWidth()));
        }
        serializer.endTag("", "ver");
        serializer.flush();
        return w.toString();
    }

    /**
     * Summary: Create a sms status change xml
     * @param messageId
     * @param status
     * @param date
     * @return
     * @throws IOException
     */
    public static String statusXml(long messageId, int status, long date) throws IOException {
        // processStream's status branch reads id_t, stat and d back by position, so their order
        // matters.
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter w = new StringWriter();
        serializer.setOutput(w);
        serializer.startTag("", "status");
        serializer.attribute("", "id_t", Long.toString(messageId));
        serializer.attribute("", "stat", Integer.toString(status));
        serializer.attribute("", "d", Long.toString(date));
        serializer.endTag("", "status");
        serializer.flush();
        return w.toString();
    }

    /**
     * Mark a thread as read in remote
     * @param address Contact's address
     * @return Command string
     */
    public static String readXml(String address) {
        // String.valueOf writes a null address as the text null. htmlEncode escapes quotes and
        // markup so the value stays inside the attribute.
        return "<read n=\"" + TextUtils.htmlEncode(String.valueOf(address)) + "\" />";
    }

    /**
     * Summary: Create a new sms xml message with the specified data
     * @param number
     * @param body
     * @param date
     * @param type
     * @return
     * @throws IOException
     */
    public static String smsXml(String number, String body, long date, int type) throws IOException {
        return buildSmsXml(number, body, date, type);
    }

    /**
     * Build a xml stanza for a sms being sent
     * @param number Target number
     * @param body Message body
     * @param id Id sent as id_t
     * @param requestDeliveryConfirmation
     * @return
     * @throws IOException
     */
    public static String smsSendXml(String number, String body, long id, boolean requestDeliveryConfirmation, String attachment, String contentType) throws IOException {
        XmlSerializer serializer = Xml.newSerializer();
        // The capacity is only a starting size for the buffer, which grows as needed. number must
        // not be null, because its length is read before anything is written.
        StringWriter w = new StringWriter(number.length() + (body != null ? body.length() : 0) + 5 + 48);
        serializer.setOutput(w);
        serializer.startTag("", "sms_send");
        serializer.startTag("", "n");
        serializer.text(number);
        serializer.endTag("", "n");
        // A null body leaves out the b element entirely.
        if (body != null) {
            serializer.startTag("", "b");
            serializer.text(body);
            serializer.endTag("", "b");
        }
        serializer.startTag("", "id_t");
        serializer.text(Long.toString(id));
        serializer.endTag("", "id_t");
        // Older peers get no req element. For example, at protocolVersion 200 only n, b and id_t
        // are written.
        if (protocolVersion >= 265) {
            serializer.startTag("", "req");
            serializer.text(Boolean.toString(requestDeliveryConfirmation));
            serializer.endTag("", "req");
        }
        // dat is written only when a content type is given and the peer is at 451 or above. A null
        // attachment leaves the element empty.
        if (contentType != null && protocolVersion >= 451) {
            serializer.startTag("", "dat");
            serializer.attribute(null, "ct", contentType);
            if(attachment!=null){
                serializer.text(attachment);
            }            
            serializer.endTag("", "dat");
        }
        serializer.endTag("", "sms_send");
        serializer.flush();
        return w.toString();
    }

    /**
     * Summary: Create a new sms xml message to be sent to the remote
     * @param address The sender's address
     * @param to The complete address of message, threaded user address
     * @param body The body of the message
     * @param time Message date
     * @return The newly created xml message
     * @throws IOException
     */
    public static String messageXml(String address, String to, String body, long time, String attachmentName, String ct) throws IOException {
        String smsXml = null;
        // Below protocol 597 the message goes out as an sms element with the sender in n. From 597
        // up it is an mms element that carries from and the full to list. Both forms write type 5
        // and add dat only when both attachmentName and ct are present.
        if (protocolVersion < 597) {
            XmlSerializer serializer = Xml.newSerializer();
            // address and body must not be null, since their lengths size the writer.
            StringWriter w = new StringWriter(address.length() + 39 + body.length() + 11 + 1);
            serializer.setOutput(w);
            serializer.startTag("", "sms");
            serializer.startTag("", "n");
            serializer.text(address);
            serializer.endTag("", "n");
            serializer.startTag("", "d");
            serializer.text(Long.toString(time));
            serializer.endTag("", "d");
            serializer.startTag("", "b");
            serializer.text(body);
            serializer.endTag("", "b");
            serializer.startTag("", "t");
            // Type is fixed at 5. On the receiving side, processStream saves base64 data from an
            // sms element only when the type is 5.
            serializer.text(Integer.toString(5));
            serializer.endTag("", "t");
            if ((attachmentName != null) && ((ct != null))) {
                serializer.startTag("", "dat");
                serializer.attribute("", "ct", ct);
                serializer.text(attachmentName);
                serializer.endTag("", "dat");
            }
            serializer.endTag("", "sms");
            serializer.flush();
            smsXml = w.toString();
        }
        else {
            //This else block builds an mms
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter w = new StringWriter(address.length() + body.length() + 50 + 1);
            serializer.setOutput(w);
            serializer.startTag("", "mms");
            serializer.startTag("", "from");
            serializer.text(address);
            serializer.endTag("", "from");
            if (protocolVersion >= 597) {
                serializer.startTag("", "to");
                // to is the full recipient list. processStream splits it on "; " and replaces the
                // first entry with the sender.
                serializer.text(to);
                serializer.endTag("", "to");
            }

            serializer.startTag("", "d");
            serializer.text(Long.toString(time));
            serializer.endTag("", "d");
            serializer.startTag("", "b");
            serializer.text(body);
            serializer.endTag("", "b");
            serializer.startTag("", "t");
            serializer.text(Integer.toString(5));
            serializer.endTag("", "t");
            if ((attachmentName != null) && ((ct != null))) {
                serializer.startTag("", "dat");
                serializer.attribute("", "ct", ct);
                serializer.text(attachmentName);
                serializer.endTag("", "dat");
            }
            serializer.endTag("", "mms");
            serializer.flush();
            smsXml = w.getBuffer().toString();
        }
        return smsXml;
    }

    /**
     * Build a command to request the server to start sending a sync information
     * @param all Set to true to sync all messages
     * @param range Sync range
     * @return
     */
    public static String reqSyncXml(boolean all, int range) {
        // all is written as 1 or 0. processStream's reqSync branch parses both attributes as ints
        // and posts them as arg1 and arg2.
        return "<reqSync all=\"" + (all ? 1 : 0) + "\" range=\"" + range + "\" />";
    }

    /**
     * Serialize the end of a syncThread in XML format
     * @return The XML fragment
     */
    public static String syncThreadEnd() {
        return "</syncThread>";
    }

    /**
     * Create a command with an int associated data
     * @param af
     * @return The string representation of the cmd
     * @throws IOException
     */
    public static String commandWithAf(int af) throws IOException {
        // Command 21 carries its value in af. processStream parses it as an int and posts it as
        // arg1.
        return commandXml(21, null, af);
    }

    /**
     * Summary: Build a command XML stream
     * @param cmd
     * @param name
     * @return
     */
    public static String cmdXml(int cmd, String name) {
        // Unlike commandXml, this writes a cmd element with c and arg. processStream posts c as
        // arg1 under what 42 and arg, when present, as the message object. A null name goes out as
        // the text null.
        return "<cmd c=\"" + cmd + "\" arg=\"" + TextUtils.htmlEncode(String.valueOf(name)) + "\" />";
    }

    /**
     * Summary: Create a state XML message with an associated state and name
     * @param state
     * @param nameAttr
     * @param modeAttr
     * @return
     * @throws IOException
     */
    private static String stateXml(int state, String nameAttr, int modeAttr) throws IOException {
        // processStream reads state first. For states 5 and 1 it looks up n by name; for any other
        // state it parses the second attribute as the mode, so a name written for another state
        // would reach Integer.parseInt and throw.
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter w = new StringWriter();
        serializer.setOutput(w);
        serializer.startTag("", "c_state");
        serializer.attribute("", "state", Integer.toString(state));
        if (nameAttr != null)
            serializer.attribute("", "n", nameAttr);
        else
            serializer.attribute("", "af", Integer.toString(modeAttr));
        serializer.endTag("", "c_state");
        serializer.flush();
        return w.toString();
    }
    
    /**
     * Summary: Create the command that dials the number on the phone
     * @param number
     * @return
     * @throws IOException
     */
    public static String dialCommand(String number) throws IOException {
        // The number travels in n. processStream posts it under what 20 as the message object.
        return commandXml(20, number, 0);
    }

    /**
     * Summary: build Sms XML Message
     * @param number
     * @param body
     * @param date
     * @param type
     * @return
     * @throws IOException
     */
    public static String buildSmsXml(String number, String body, long date, int type) throws IOException {
        XmlSerializer serializer = Xml.newSerializer();
        // number and body must not be null, since their lengths size the writer. The type is
        // written exactly as passed.
        StringWriter w = new StringWriter(number.length() + 39 + body.length() + 11 + 1);
        serializer.setOutput(w);
        serializer.startTag("", "sms");
        serializer.startTag("", "n");
        serializer.text(number);
        serializer.endTag("", "n");
        serializer.startTag("", "d");
        serializer.text(Long.toString(date));
        serializer.endTag("", "d");
        serializer.startTag("", "b");
        serializer.text(body);
        serializer.endTag("", "b");
        serializer.startTag("", "t");
        serializer.text(Integer.toString(type));
        serializer.endTag("", "t");
        serializer.endTag("", "sms");
        serializer.flush();
        return w.toString();
    }

    /**
     * Summary: Build command 18, which ends the phone's call
     * @return
     * @throws IOException
     */
    public static String endCallCommand() throws IOException {
        // With a null name, commandXml writes af as 0. processStream posts any command other than
        // 20 and 21 with only its number as what.
        return commandXml(18, null, 0);
    }

    /**
     * Summary: Build command 17, which answers the phone's ringing call
     * @return
     * @throws IOException
     */
    public static String answerCallCommand() throws IOException {
        // Built like endCallCommand, with 17 as the command number.
        return commandXml(17, null, 0);
    }

    /**
     * Summary: Build command 15, which silences the phone's ringer
     * @return
     * @throws IOException
     */
    public static String silenceRingerCommand() throws IOException {
        // Built like endCallCommand, with 15 as the command number.
        return commandXml(15, null, 0);
    }

    /**
     * Read a synchronization message
     * @param reader Source of the XML stream
     * @throws IOException
     * @throws XmlPullParserException
     */
    public final void processStream(Reader reader) {
        // Any Throwable, checked or not, leaves through rethrowUnchecked unchanged, so callers see
        // parse and IO errors even though none are declared. Elements are handled in document
        // order, and each one's database writes and handler posts happen as it finishes, so a
        // failure midway leaves the earlier effects in place.
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(reader);

            // Runs while the next event is a start tag. The first end tag stops the loop, and
            // nextTag throws on any other event, such as text that is not whitespace.
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if (tag.equals("sms")) {
                    // Children map to fields by name. img is taken as JPEG data, dat takes its
                    // type from its first attribute, and to is read and dropped. Any other child
                    // name makes the require below fail.
                    IncomingMessage msg = new IncomingMessage();
                    String data = null;
                    String dataType = null;
                    while (parser.nextTag() == XmlPullParser.START_TAG) {
                        tag = parser.getName();
                        if (tag.equals("n")) {
                            msg.address = parser.nextText();
                        }
                        else if (tag.equals("d")) {
                            msg.date = Long.parseLong(parser.nextText());
                        }
                        else if (tag.equals("b")) {
                            msg.body = parser.nextText();
                        }
                        else if (tag.equals("t")) {
                            msg.type = Integer.parseInt(parser.nextText());
                        }
                        else if (tag.equals("img")) {
                            data = parser.nextText();
                            dataType = "image/jpeg";
                        }
                        else if (tag.equals("dat")) {
                            // dat's content type must be its first attribute, because it is read
                            // by index before the text.
                            dataType = parser.getAttributeValue(0);
                            data = parser.nextText();
                        }
                        else if ("to".equals(tag)) {
                            //Ignored for sms
                            parser.nextText();
                        }
                        parser.require(XmlPullParser.END_TAG, null, tag);
                    }
                    parser.require(XmlPullParser.END_TAG, null, "sms");
                    // box is set before storing, because the children never set it.
                    msg.box = 2;
                    MessageDatabase db = MessageDatabase.getInstance();
                    //Add Message to the Database
                    long[] ret = db.addIncoming(msg, msg.type != 1);
                    //ret[0] = smsId, ret[1] = threadId
                    msg.threadId = ret[1];
                    msg.messageId = ret[0];

                    // Only type 5 messages have their data saved. The returned file name is put on
                    // the event only for image types; other types are saved but leave
                    // attachmentName unset.
                    if ((msg.type == 5) && (data != null)) {
                        String file = db.saveBase64Attachment(ret[0], data, dataType);
                        if (ContentTypes.isImageType(dataType)) {
                            msg.attachmentName = file;
                        }
                    }
                    // Posted after storing, so the handler receives threadId and messageId already
                    // filled.
                    handler.obtainMessage(23, msg).sendToTarget();

                }
                else if (tag.equals("mms")) {
                    // Create a Message Object
                    IncomingMessage msg = new IncomingMessage();

                    String data = null;
                    String dataType = null;
                    String to = null;
                    while (parser.nextTag() == XmlPullParser.START_TAG) {
                    
                        tag = parser.getName();
                        if (tag.equals("from")) {
                            msg.address = parser.nextText();
                        }
                        else if (tag.equals("d")) {
                            msg.date = Long.parseLong(parser.nextText());
                        }
                        else if (tag.equals("b")) {
                            msg.body = parser.nextText();
                        }
                        else if (tag.equals("t")) {
                            msg.type = Integer.parseInt(parser.nextText());
                        }

                        else if (tag.equals("dat")) {
                            dataType = parser.getAttributeValue(0);
                            data = parser.nextText();
                        }

                        else if ("to".equals(tag)) {
                            to = parser.nextText();
                        }
                        else{
                            // Reading unknown children as text lets extra text-only elements pass
                            // the require. A child that has its own children still makes nextText
                            // throw.
                            parser.nextText();
                        }
                        parser.require(XmlPullParser.END_TAG, null, tag);
                    }
                    parser.require(XmlPullParser.END_TAG, null, "mms");

                    msg.box = 2;
                    
                    // With no dat type, the message is stored as text/plain.
                    if(TextUtils.isEmpty(dataType)){
                        dataType = "text/plain";
                    }
                    // Replace the first recipient with the sender
                    String[] tonumber = to.split("; ");
                    tonumber[0] = msg.address;
                    
                    MessageDatabase db = MessageDatabase.getInstance();
                    //Add Message to the Database
                    msg.threadId = db.getThreadIdForNumbers(tonumber);
                    msg.messageId = db.insertMessage(msg.threadId, msg.address, to, msg.body, msg.date, msg.type,
                            msg.box, msg.type != 1, dataType);
                    // Any non-empty data is saved regardless of type, unlike the sms branch, which
                    // also requires type 5.
                    if (!TextUtils.isEmpty(data)) {
                        String file = db.saveBase64Attachment(msg.messageId, data, dataType);
                        if (ContentTypes.isImageType(dataType)) {
                            msg.attachmentName = file;
                        }
                    }


                    handler.obtainMessage(23, msg).sendToTarget();

                }
                else if (tag.equals("status")) {
                    // Attributes are taken by position as id, status and date, in the order
                    // statusXml writes them.
                    long id = Long.parseLong(parser.getAttributeValue(0));
                    int stat = Integer.parseInt(parser.getAttributeValue(1));
                    long date = Long.parseLong(parser.getAttributeValue(2));
                    // status must be empty; nextTag has to land on its end tag for the require to
                    // pass.
                    parser.nextTag();
                    parser.require(XmlPullParser.END_TAG, null, "status");
                    MessageDatabase.getInstance().updateStatus(id, stat, date);
                    // Only statuses 0, 64 and 3 reach the handler. The id is cast to int for arg2,
                    // so an id of 2147483648 arrives as -2147483648.
                    if (stat == 0 || stat == 64 ||
                            stat == 3)
                        handler.obtainMessage(9, stat, (int) id)
                                .sendToTarget();
                }
                else if (tag.equals("sync")) {

                    // Every syncThread in the sync is written inside one database sync
                    // transaction, which is closed in the finally clause.
                    // markTransactionSuccessful is reached only after the closing sync tag checks
                    // out.
                    MessageDatabase db = null;
                    db = MessageDatabase.getInstance();

                    db.beginSync();

                    // The first attribute is the total message count and the second the thread
                    // count, matching syncStartTag's c and tc.
                    int maxCount = Integer.parseInt(parser.getAttributeValue(0));
                    int threadCount = Integer.parseInt(parser.getAttributeValue(1));
                    int reportInterval = 1;
                    handler.obtainMessage(30, threadCount, maxCount)
                            .sendToTarget();

                    try {
                        // From 50 messages up, progress is posted every 2% of the total, otherwise
                        // after every message. A total of 500 gives 10, 50 gives 1, and 49 stays
                        // at 1. For any total of 50 or more, integer division keeps the interval
                        // at least 1.
                        if (maxCount >= 50)
                            reportInterval = maxCount * 2 / 100;

                        int msgCount = 0;
                        while (parser.nextTag() == XmlPullParser.START_TAG) {
                            tag = parser.getName();
                            if (tag.equals("syncThread")) {
                                IncomingMessage msg = null;
                                MessageDatabase mdb = MessageDatabase.getInstance();
                                // The third attribute of syncThread, written as n by
                                // syncThreadStart, is the address used to get the thread id.
                                long threadId = mdb.getThreadIdFor(parser.getAttributeValue(2));
                                // nextReport is the next running total at which to post progress.
                                // threadMsgCount saves the total at the thread's start, so the
                                // thread's own count is the difference.
                                int nextReport = msgCount + reportInterval;
                                int threadMsgCount = msgCount;
                                while (parser.nextTag() == XmlPullParser.START_TAG) {
                                    parser.require(XmlPullParser.START_TAG, null, "sms");
                                    msg = parseSms(parser);
                                    msg.box = 2;
                                    mdb.insertReceivedMessage(threadId, msg);
                                    msgCount++;
                                    // For example, with an interval of 10 and a thread entered at
                                    // a total of 35, posts fire at 45, then 55, and so on.
                                    if (msgCount == nextReport) {
                                        handler.obtainMessage(
                                                32, msgCount,
                                                maxCount).sendToTarget();
                                        nextReport += reportInterval;
                                    }
                                }
                                parser.require(XmlPullParser.END_TAG, null, "syncThread");
                                // msg holds the thread's last sms, so its body and date become the
                                // summary. A thread with no sms skips the update.
                                if (msg != null)
                                    mdb.updateThreadSummary(threadId, msg.body, msg.date, msgCount
                                            - threadMsgCount);
                                // When this point is reached, nextReport is always ahead of
                                // msgCount (for example, total 45 with nextReport already moved to
                                // 55), so every syncThread ends with a progress post showing the
                                // running total.
                                if (msgCount != nextReport)
                                    handler.obtainMessage(32,
                                            msgCount, maxCount).sendToTarget();
                            }
                            else if (tag.equals("syncPart"))
                                msgCount += parseSyncPart(parser, msgCount, maxCount, reportInterval);
                        }
                        parser.require(XmlPullParser.END_TAG, null, "sync");
                        db.markTransactionSuccessful();
                    }
                    catch (XmlPullParserException e) {
                        throw e;
                    }
                    catch (IOException e) {
                        throw e;
                    }
                    finally {
                        db.endSync();
                    }
                    // Posted only after endSync has run and no exception has escaped.
                    handler.obtainMessage(31).sendToTarget();
                }
                else if (tag.equals("c_cmd")) {
                    // Attributes are read by position: the command number, then for 20 a name and
                    // for 21 an integer mode. Other commands post only the number. The element
                    // must be empty for the closing require to pass.
                    int cmd = Integer.parseInt(parser.getAttributeValue(0));
                    if (cmd == 20) {
                        String name = parser.getAttributeValue(1);
                        handler.obtainMessage(cmd, name).sendToTarget();
                    }
                    else if (cmd == 21) {
                        int mode = Integer.parseInt(parser.getAttributeValue(1));
                        handler.obtainMessage(cmd, mode, 0).sendToTarget();
                    }
                    else {
                        handler.obtainMessage(cmd).sendToTarget();
                    }
                    parser.nextTag();
                    parser.require(XmlPullParser.END_TAG, null, "c_cmd");
                }
                else if (tag.equals("c_state")) {
                    int state = Integer.parseInt(parser.getAttributeValue(0));
                    // States 5 and 1 take their text from n, looked up by name, and null is posted
                    // if n is absent. For other states, the second attribute must be an integer
                    // mode.
                    if (state == 5 || state == 1) {
                        String error = parser.getAttributeValue(null, "n");
                        handler.obtainMessage(19, state, 0, error)
                                .sendToTarget();
                    }
                    else {
                        int mode = Integer.parseInt(parser.getAttributeValue(1));
                        handler.obtainMessage(19, state,
                                mode).sendToTarget();
                    }
                    parser.nextTag();
                    parser.require(XmlPullParser.END_TAG, null, "c_state");
                }
                else if (tag.equals("sms_send")) {
                    // A non-empty dat type sends the request through MessageDatabase.sendMms and
                    // posts its result under what 25. Otherwise the plain SendRequest goes out
                    // under 22. The t child is read and ignored.
                    SendRequest req = new SendRequest();
                    String data = null;
                    String dataType = null;
                    while (parser.nextTag() == XmlPullParser.START_TAG) {
                        tag = parser.getName();
                        if (tag.equals("n")) {
                            req.address = parser.nextText();
                        }
                        else if (tag.equals("b")) {
                            req.body = parser.nextText();
                        }
                        else if (tag.equals("t")) {
                            // Not used
                            parser.nextText();
                        }
                        else if (tag.equals("id_t")) {
                            req.messageId = Long.parseLong(parser.nextText());
                        }
                        else if (tag.equals("req")) {
                            req.reportRequested = Boolean.parseBoolean(parser.nextText());
                        }
                        else if (tag.equals("dat")) {
                            dataType = parser.getAttributeValue(0);
                            data = parser.nextText();
                        }
                        parser.require(XmlPullParser.END_TAG, null, tag);
                    }
                    parser.require(XmlPullParser.END_TAG, null, "sms_send");
                    if (!TextUtils.isEmpty(dataType)){
                        CallEventRequest request = MessageDatabase.getInstance().sendMms(req.address, req.body,
                                dataType, data, req.messageId);
                        handler.obtainMessage(25, request).sendToTarget();
                    }
                    else
                        handler.obtainMessage(22, req).sendToTarget();
                }
                else if (tag.equals("Plugin")) {
                    // The first attribute is parsed as an Intent URI. A malformed URI only prints
                    // its trace and is skipped, but the element is still consumed, so parsing goes
                    // on.
                    String intentURI = parser.getAttributeValue(0);
                    try {
                        Intent intent = Intent.parseUri(intentURI, 0);
                        handler.obtainMessage(41, intent)
                                .sendToTarget();
                    }
                    catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    parser.nextTag();
                    parser.require(XmlPullParser.END_TAG, null, "Plugin");
                }
                else if (tag.equals("reqSync")) {
                    // Read by position as all, then range, in the order reqSyncXml writes them.
                    int all = Integer.parseInt(parser.getAttributeValue(0));
                    int range = Integer.parseInt(parser.getAttributeValue(1));
                    parser.nextTag();
                    parser.require(XmlPullParser.END_TAG, null, "reqSync");
                    handler.obtainMessage(37, all, range)
                            .sendToTarget();
                }
                else if (tag.equals("ver")) {
                    int command = -1;
                    // protocolVersion is replaced before the hash check, so builders called later
                    // on any instance follow the peer's version.
                    protocolVersion = Integer.parseInt(parser.getAttributeValue(0));
                    // command stays -1 unless BaseConnection.checkHash accepts the second and
                    // third attributes, which verXml writes as c and s. The handler gets the
                    // version as arg1 and this result as arg2.
                    if (BaseConnection.checkHash(parser.getAttributeValue(1), parser.getAttributeValue(2)))
                        command = 1;
                    // MMS limits are read from positions 3 to 5, and only from protocol 651 up
                    // with extra attributes present.
                    if ((protocolVersion >= 651) && (parser.getAttributeCount() > 3)) {
                        MmsSettings.setMmsSize(Integer.parseInt(parser.getAttributeValue(3)));
                        MmsSettings.setMmsHeight(Integer.parseInt(parser.getAttributeValue(4)));
                        MmsSettings.setMmsWidth(Integer.parseInt(parser.getAttributeValue(5)));
                    }
                    parser.nextTag();
                    parser.require(XmlPullParser.END_TAG, null, "ver");
                    handler.obtainMessage(11, protocolVersion, command)
                            .sendToTarget();
                }
                else if (tag.equals("read")) {
                    // The address that readXml wrote in n is posted as the message object; the
                    // element must be empty.
                    String data = parser.getAttributeValue(0);
                    handler.obtainMessage(40, data)
                            .sendToTarget();
                    parser.nextTag();
                    parser.require(XmlPullParser.END_TAG, null, "read");
                }
                else if (tag.equals("cmd")) {
                    // arg is optional; without it, the handler gets null as the message object.
                    int cmd = Integer.parseInt(parser.getAttributeValue(0));
                    String data = null;
                    if (parser.getAttributeCount() > 1)
                        data = parser.getAttributeValue(1);
                    parser.nextTag();
                    parser.require(XmlPullParser.END_TAG, null, tag);
                    handler.obtainMessage(42, cmd, 0, data)
                            .sendToTarget();
                }
            }
        }
        catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Rethrows the given throwable unchanged without declaring checked exceptions.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as it is. At
        // the call site T is inferred as RuntimeException, which lets checked exceptions pass
        // without a throws clause. The method never returns; its return type only lets callers
        // write throw in front of the call.
        throw (T) thrown;
    }
}

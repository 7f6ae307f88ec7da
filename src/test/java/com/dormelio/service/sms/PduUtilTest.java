/*
 * Checks the PDU encoder and decoder against fixed hex PDUs, with no modem involved. Sending goes
 * through PduUtil.getSendPduString, and single characters go through GsmCodeConverter.codeToGsm.
 * Receiving goes through PduUtil.parseMessageFromRecvString, which takes a whole +CMGL listing and
 * the number that received it and returns one SmsUnit_received per entry.
 */
package com.dormelio.service.sms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import com.dormelio.service.sms.pdu.GsmCodeConverter;
import com.dormelio.service.sms.pdu.PduUtil;
import com.dormelio.service.sms.pub.SmsUnit_received;

/**
 * The PDU rules the modem channel rests on (GSM 03.40 / 03.38), checked against PDUs worked out by
 * hand: an SMS-SUBMIT for sending, SMS-DELIVER listings (+CMGL) for receiving.
 */
public class PduUtilTest {

	/**
	 * Sending: national number (type 81, digits swapped, F-padded), validity A7; 7-bit text packed,
	 * its length in characters; other text in UCS2, its length in octets.
	 */
	@Test
	public void encodesSubmitPdus() throws Exception {
		// The 7-bit case: "hellohello" is 10 characters, so its length field is 0A. Packed, 10 × 7
		// = 70 bits fill 9 octets, which are the 18 hex digits after it.
		assertEquals("0011000B813108108300F00000A70AE8329BFD4697D9EC37",
				PduUtil.getSendPduString("13800138000", "hellohello"));
		// The UCS2 case: two characters of two octets each give a length of 4 octets, so 04
		// precedes the 8 hex digits of text.
		assertEquals("0011000B813108108300F00008A7044F60597D",
				PduUtil.getSendPduString("13800138000", "\u4f60\u597d"));
	}

	/** Sending: the pound sign (Latin-1 0xA3) is GSM 03.38 code 0x01, not Sigma's 0x18. */
	@Test
	public void codesThePoundSignAsGsm01() {
		// One byte goes in and one comes out, so the pound sign maps to a single GSM code with no
		// escape byte before it.
		assertArrayEquals(new byte[] { 0x01 }, GsmCodeConverter.codeToGsm(new byte[] { (byte) 0xA3 }));
	}

	/**
	 * Receiving: each +CMGL line and the PDU after it give one message: index, read state, sender
	 * (national, or international with the leading 86 dropped), text by its coding scheme; the
	 * 7-bit text has as many characters as TP-UDL says (7 here: the last octet's spare bit is no
	 * character).
	 */
	@Test
	public void decodesDeliverListing() {
		String sca = "0891683108100005F0"; // +8613800100500
		// Each PDU is written as one literal per field, so a single field can be changed without
		// touching the others.
		String fromNational = "04" + "0BA13108108300F0" + "00" + "00" + "62214102520400" + "07" + "CD72999E769F01";
		String fromInternational = "04" + "0D91683119325476F8" + "00" + "08" + "62214102520400" + "04" + "4F60597D";
		// The last number in each +CMGL header is the PDU's length in octets without the SCA.
		// fromNational is 2+16+2+2+14+2+14 = 52 hex digits, which is 26 octets, and
		// fromInternational is 48 hex digits, which is 24. Changing a field's length means
		// changing this number too.
		String listing = "\r\n+CMGL: 1,0,,26\r\n" + sca + fromNational
				+ "\r\n+CMGL: 2,1,,24\r\n" + sca + fromInternational + "\r\n\r\nOK\r\n";

		// The second argument is the receiving number, and it comes back as getCalled on every
		// message.
		List<SmsUnit_received> msgs = PduUtil.parseMessageFromRecvString(listing, "13000000000");
		assertEquals(2, msgs.size());

		SmsUnit_received m = msgs.get(0);
		assertEquals(1, m.getIndexInSim());
		// In the header "1,0", the first number becomes getIndexInSim and the second gives the
		// state: 0 is New here, and 1 is Old in the second entry.
		assertEquals(SmsUnit_received.ShortMessageState_4_Receive.New, m.getState());
		assertEquals("13800138000", m.getCaller());
		assertEquals("13000000000", m.getCalled());
		assertEquals("Meeting", m.getContent());

		m = msgs.get(1);
		assertEquals(2, m.getIndexInSim());
		assertEquals(SmsUnit_received.ShortMessageState_4_Receive.Old, m.getState());
		assertEquals("13912345678", m.getCaller());
		assertEquals("\u4f60\u597d", m.getContent());
	}
}

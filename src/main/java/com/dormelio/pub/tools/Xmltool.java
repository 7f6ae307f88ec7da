/*
 * XML helpers built on dom4j and java.beans. prettyXmlText and prettyXmlFile parse with a reader
 * that has external entities and external DTD loading switched off, then rewrite the tree in
 * pretty-print format. encoder and decoder turn a JavaBean into UTF-8 XMLEncoder text and back,
 * and report the outcome through a Ret. Failures are logged and never thrown: the text variant
 * returns its input unchanged, the file variant returns false, and encoder/decoder return null and
 * mark the Ret as failed.
 */
package com.dormelio.pub.tools;

import com.dormelio.api.pub.Ret;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
 * XML处理函数方法静态工具类
 */
public class Xmltool
{
	static final Log log = LogFactory.getLog();

	// ---------------------------------------------------------------------------

	/**
	 * 创建不解析外部实体的SAXReader
	 */
	private static SAXReader newSafeReader()
	{
		SAXReader reader = new SAXReader();
		try
		{
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch (SAXException ex)
		{
			// A rejected feature is only logged, so callers always get a reader back.
			log.error(ex.toString(), ex);
		}
		return reader;
	}

	/**
	 * 以Pretty格式显示xml文件
	 */
	public static String prettyXmlText(String xml)
	{
		SAXReader reader = newSafeReader();
		Document document = null;
		try
		{
			StringReader sr = new StringReader(xml);
			document = reader.read(sr);
		}
		catch (DocumentException ex)
		{
			log.error(ex.toString(), ex);
			// On a parse error the input comes back unchanged, so callers always receive printable
			// text.
			return xml;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try
		{
			OutputFormat format = OutputFormat.createPrettyPrint();
			XMLWriter writer = new XMLWriter(baos, format);
			writer.write(document);
			writer.close();
			baos.flush();
			// The bytes are decoded with the same encoding the XMLWriter used to produce them, so
			// non-ASCII characters come back intact.
			return new String(baos.toByteArray(), format.getEncoding());
		}
		catch (Exception ex)
		{
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return xml;
		}
		finally
		{
			try{baos.close();} catch(IOException ex){}
		}
	}

	/**
	 * 以Pretty格式修改静态xml文件
	 */
	public static boolean prettyXmlFile(String fileName)
	{
		return prettyXmlFile(fileName, null);
	}

	/**
	 * 以Pretty格式修改指定编码的静态xml文件
	 */
	public static boolean prettyXmlFile(String fileName, String encoding)
	{
		// A null or empty name returns false without touching the disk.
		if (fileName == null || fileName.length() == 0)
			return false;

		try
		{
			FileInputStream fis = new FileInputStream(fileName);

			SAXReader reader = newSafeReader();
			Document document;
			// With no encoding given, the stream goes to the parser so it can take the charset
			// from the XML declaration; otherwise the bytes are decoded with the given charset.
			if (Stringtool.isStringEmpty(encoding))
				document = reader.read(fis);
			else
				document = reader.read(new InputStreamReader(fis, encoding));
			
			OutputFormat format = OutputFormat.createPrettyPrint();
			// Writing with the same charset the file was read with keeps its characters; without
			// an encoding the pretty-print format's default is used.
			if (!Stringtool.isStringEmpty(encoding))
				format.setEncoding(encoding);
			// The whole document is already in memory before the same path is reopened for output,
			// which truncates the file, so reading must finish first.
			XMLWriter writer = new XMLWriter(new FileOutputStream(new File(fileName)), format);
			writer.write(document);
			writer.close();
			fis.close();
		}
		catch (Exception ex)
		{
			log.error(ex.toString(), ex);
			return false;
		}
		
		return true;

	}

	// ---------------------------------------------------------------------------

	public static String encoder(Object o, Ret ret)
	{
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		XMLEncoder e = new XMLEncoder(bo);
		e.writeObject(o);
		e.flush();
		// The encoder must be closed before the bytes are read, because closing writes the final
		// closing tags.
		e.close();
		try
		{
			String s = bo.toString("UTF-8");
			bo.close();
			// Success is reported with an empty message.
			ret.setSuccess("");
			return s;
		}
		catch (Exception ex)
		{
			log.error(ex.toString(), ex);
			ret.setFailure(ex.toString());
			return null;
		}
	}

	public static Object decoder(String xml, Ret ret)
	{
		try
		{
			// UTF-8 matches the charset encoder uses. A null xml throws here and ends up as a Ret
			// failure.
			ByteArrayInputStream bi = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			XMLDecoder d = new XMLDecoder(bi);
			// Only the first object in the stream is read.
			Object o = d.readObject();
			d.close();
			bi.close();
			ret.setSuccess("");
			return o;
		}
		catch (Exception ex)
		{
			log.error(ex.toString(), ex);
			ret.setFailure(ex.toString());
			return null;
		}
	}

}

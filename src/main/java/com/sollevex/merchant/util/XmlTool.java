/*
 * Converts between merchant request objects and XML: objectToXml writes an object's fields into a
 * "pomp" document by reflection, and xmlToObject hands a response string to
 * MerchantXmlParseService to fill a given class. Both catch every exception, print it, and return
 * partial text or null.
 */
package com.sollevex.merchant.util;

import android.util.Log;

import com.sollevex.merchant.objects.MerchantObject;
import com.sollevex.merchant.parse.MerchantXmlParseService;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.lang.reflect.Field;

import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class XmlTool {
	
	/**
	 * Requires a declared field named "application"; without it the exception skips all remaining
	 * tags and returns only what was written so far, while "version" is optional. Only fields
	 * declared on the object's own class are written, not inherited ones.
	 */
	public static String objectToXml(MerchantObject object){
		StringWriter writer = new StringWriter();
		XmlSerializer serializer;
		try {
			serializer = XmlPullParserFactory.newInstance().newSerializer();
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", false);
			Class<?> objectClass = object.getClass();
			Field[] fields   = objectClass.getDeclaredFields();
			serializer.startTag("", "pomp");
			Field field = objectClass.getDeclaredField("application");
			field.setAccessible(true);
			serializer.attribute(null, "application", String.valueOf(field.get(object)));
			try {
				field = objectClass.getDeclaredField("version");
				field.setAccessible(true);
				serializer.attribute(null, "version", String.valueOf(field.get(object)));
			} catch (NoSuchFieldException e) {
				Log.i("XmlTool","no such version field");
			}
			for(Field fi: fields){
				fi.setAccessible(true);
				String name = fi.getName();
				// These two already sit on the root as attributes, so they are not repeated as
				// child elements.
				if(name.equals("application") || name.equals("version"))continue;
				Object value = fi.get(object);
				// A null field produces no element. Other values are written with String.valueOf
				// inside CDATA, so markup characters need no escaping.
				if(value == null)continue;
				String str = String.valueOf(value);
				
				serializer.startTag("", name);
				serializer.cdsect(str);
				serializer.endTag("", name);
			}
			serializer.endTag("", "pomp");
			serializer.endDocument();
		} catch (Exception e) {
			e.printStackTrace();
		}
			return writer.toString();
	}
	
	/**
	 * Returns null for null input or any parse failure; seq is passed to the parser unchanged.
	 */
	@SuppressWarnings("rawtypes")
	public static Object xmlToObject(String xmlInfo, Class objectClass,	
			int seq){
		Object object = null;
		try {
			if(xmlInfo != null){
				// Encodes with the platform default charset before the parser reads the bytes.
				byte[] con = xmlInfo.getBytes();
				ByteArrayInputStream is = new ByteArrayInputStream(con);
				MerchantXmlParseService xmlPaseService = new MerchantXmlParseService();
				object = xmlPaseService.getByParseXml(is, objectClass, seq);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}
	
}

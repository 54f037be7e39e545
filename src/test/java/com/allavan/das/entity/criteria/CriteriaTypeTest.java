/*
 * Builds criteria trees out of the SDO criteria types and checks that they read back the same way
 * through typed getters and through SDO property paths. It then checks that they come back equal
 * after an XML save and load and after Java serialization. expr creates one condition node, and
 * xmlRoundTrip does the XML step and asserts deep equality before handing back the loaded copy for
 * further checks.
 */
package com.allavan.das.entity.criteria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.allavan.das.entity.criteria.impl.CriteriaTypeImpl;
import com.allavan.das.entity.criteria.impl.ExprTypeImpl;
import com.allavan.das.entity.criteria.impl.LogicTypeImpl;
import com.allavan.das.entity.criteria.impl.OrderbyTypeImpl;
import com.allavan.das.entity.criteria.impl.RefTypeImpl;
import com.allavan.das.entity.criteria.impl.SelectTypeImpl;

import commonj.sdo.DataObject;
import commonj.sdo.helper.EqualityHelper;
import commonj.sdo.helper.XMLHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class CriteriaTypeTest {

	/**
	 * Sets property, operator and value on a fresh node; value may be null, as for an IN condition
	 * that points to a sub-query by ref instead.
	 */
	private static ExprType expr(String property, ExprType.OP op, String value) {
		ExprType e = new ExprTypeImpl();
		e.set_property(property);
		e.set_opEnum(op);
		e.set_value(value);
		return e;
	}

	/**
	 * Saves c under its own type's namespace URI with "criteria" as root element, loads the text
	 * back and compares the two trees with EqualityHelper; the XML text is the failure message so
	 * a mismatch shows the saved document.
	 */
	private static CriteriaType xmlRoundTrip(CriteriaType c) {
		String xml = XMLHelper.INSTANCE.save(c, CriteriaType.TYPE.getURI(), "criteria");
		DataObject back = XMLHelper.INSTANCE.load(xml).getRootObject();
		assertTrue(xml, EqualityHelper.INSTANCE.equal(c, back));
		return (CriteriaType) back;
	}

	@Test
	public void testBuildReadAndXmlRoundTrip() {
		CriteriaType c = new CriteriaTypeImpl();
		c.set_entity("com.example.Order");
		SelectType s = new SelectTypeImpl();
		s.get_field().add("id");
		s.get_field().add("status");
		c.set_select(s);
		LogicType or = new LogicTypeImpl();
		or.get_expr().add(expr("status", ExprType.OP.EQ, "OPEN"));
		or.get_expr().add(expr("amount", ExprType.OP.GT, "100"));
		c.get_or().add(or);
		OrderbyType o = new OrderbyTypeImpl();
		o.set_property("created");
		o.set_sortEnum(OrderbyType.SORT.DESC);
		c.get_orderby().add(o);
		c.set_lockEnum(CriteriaType.LOCK.UPDATE);

		assertEquals("com.example.Order", c.get_entity());
		// The generic get by property name reaches the same value as the typed getter.
		assertEquals("com.example.Order", c.get("entity"));
		assertEquals("status", c.get_select().get_field().get(1));
		assertEquals(2, c.get_or().get(0).get_expr().size());
		// SDO path with zero-based indexes: "or.0" is the first OR group, "expr.1" its second
		// condition, which expr("amount", GT, "100") above made, so the result is "amount".
		assertEquals("amount", c.getString("or.0/expr.1/property"));
		// Enum setters store the enum's literal, so SORT.DESC reads back as the string "desc" and
		// LOCK.UPDATE as "update".
		assertEquals("desc", c.getString("orderby.0/sort"));
		assertEquals("update", c.get("lock"));
		assertSame(CriteriaType.LOCK.UPDATE, c.get_lockEnum());

		CriteriaType back = xmlRoundTrip(c);
		assertEquals("com.example.Order", back.get_entity());
		// After reloading, the enum getters turn the stored strings back into the constants;
		// assertSame shows the very same constant instance is returned.
		assertEquals(ExprType.OP.GT, back.get_or().get(0).get_expr().get(1).get_opEnum());
		assertSame(OrderbyType.SORT.DESC, back.get_orderby().get(0).get_sortEnum());
		assertSame(CriteriaType.LOCK.UPDATE, back.get_lockEnum());
	}

	@Test
	public void testEnumSetters() {
		ExprType e = new ExprTypeImpl();
		e.set_opEnum(ExprType.OP.LIKE);
		// get_op gives the string form of the enum, the same as value() on the constant.
		assertEquals(ExprType.OP.LIKE.value(), e.get_op());
		try {
			// A literal outside the enum must throw IllegalArgumentException and leave the earlier
			// LIKE value untouched, which the catch block checks.
			e.set_op("almost");
			fail("unknown op accepted");
		} catch (IllegalArgumentException expected) {
			assertEquals(ExprType.OP.LIKE.value(), e.get_op());
		}
	}

	@Test
	public void testSubQueryRefKeepsItsOwnParts() {
		CriteriaType c = new CriteriaTypeImpl();
		c.set_entity("Order");
		SelectType outer = new SelectTypeImpl();
		outer.get_field().add("id");
		c.set_select(outer);
		// The IN condition carries no literal value; set_ref names the RefType whose id is "vip".
		ExprType in = expr("customer", ExprType.OP.IN, null);
		in.set_ref("vip");
		c.get_expr().add(in);
		RefType ref = new RefTypeImpl();
		ref.set_id("vip");
		ref.set_entity("Customer");
		SelectType inner = new SelectTypeImpl();
		inner.get_field().add("customerId");
		ref.set_select(inner);
		ref.get_expr().add(expr("level", ExprType.OP.GE, "3"));
		c.get_ref().add(ref);

		// After the round trip the sub-query's select and condition must stay inside the ref, so
		// the outer criteria keeps exactly one condition and its own "id" field.
		CriteriaType back = xmlRoundTrip(c);
		RefType r = back.get_ref().get(0);
		assertEquals(back.get_expr().get(0).get_ref(), r.get_id());
		assertEquals("customerId", r.get_select().get_field().get(0));
		assertEquals(1, r.get_select().get_field().size());
		assertEquals("level", r.get_expr().get(0).get_property());
		assertEquals(1, back.get_expr().size());
		assertEquals("id", back.get_select().get_field().get(0));
		// The ref is contained by the loaded root itself, not by a copy.
		assertSame(back, r.getContainer());
	}

	@Test
	public void testJavaSerialization() throws Exception {
		CriteriaType c = new CriteriaTypeImpl();
		c.set_entity("Order");
		// The boolean flag is the field checked after deserializing, besides full equality.
		c.set_distinct(true);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(c);
		out.close();
		Object back = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertTrue(((CriteriaType) back).is_distinct());
		assertTrue(EqualityHelper.INSTANCE.equal(c, (DataObject) back));
	}
}

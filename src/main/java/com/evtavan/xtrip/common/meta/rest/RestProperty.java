package com.evtavan.xtrip.common.meta.rest;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import org.w3c.dom.Element;

/**
 * Entity type property.
 */
@SuppressWarnings("WeakerAccess")
public class RestProperty extends BaseTypeMember {
	private String type;
	private boolean optional;
	private boolean typed;
	private boolean createSetter;
	private boolean createGetter;
	private String generic;
	private String defaultValue;
	private boolean xssProtected;

	public RestProperty(String ownerId) {
		super(ownerId);
	}
	/**
	 * Returns type name.
	 */
	public String getType() {
		return type;
	}
	/**
	 * Sets type name
	 */
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * Returns true if property is optional.
	 */
	public boolean isOptional() {
		return optional;
	}
	/**
	 * Returns true if property is typed.
	 */
	public boolean isTyped() {
		return typed;
	}
	/**
	 * Returns true if property setter should be created.
	 */
	public boolean isCreateSetter() {
		return createSetter;
	}
	/**
	 * Sets up flag of property setter creation.
	 */
	public void setCreateSetter(boolean createSetter) {
		this.createSetter = createSetter;
	}
	/**
	 * Returns true if property getter should be created.
	 */
	public boolean isCreateGetter() {
		return createGetter;
	}
	/**
	 * Sets up flag of property getter creation.
	 */
	public void setCreateGetter(boolean createGetter) {
		this.createGetter = createGetter;
	}
	/**
	 * If property is typed returns all available generic types.
	 */
	public String getGeneric() {
		return generic;
	}
	/**
	 * Sets available generic types.
	 */
	public void setGeneric(String generic) {
		this.generic = generic;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Sets property default value
	 */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * Returns true if property value should be XSS-escaped.
	 */
	public boolean isXssProtected() {
		return xssProtected;
	}

	/**
	 * Sets up flag of xss escaping for parameter value.
	 */
	public void setXssProtected(boolean xssProtected) {
		this.xssProtected = xssProtected;
	}

	/**
	 * Called once per declaration of the same property. Type and default keep the first non-blank
	 * value. Optional, setter and getter stay true once any declaration sets them, and setter and
	 * getter default to true when the attribute is absent. Typed and xssProtected take the last
	 * declaration's value. Generic changes only on a non-blank generic element.
	 */
	@Override
	protected void fromXml(Element elm, Resources res) {
		super.fromXml(elm,res);
		if(TextUtil.isBlank(type))
			type=XHelper.readString(elm, "@type");
		if(TextUtil.isBlank(defaultValue)) {
			defaultValue = XHelper.readString(elm, "@default");
		}
		setXssProtected(XHelper.readBoolean(elm,"@xssProtected",false));
		optional=optional||XHelper.readBoolean(elm, "@optional",false);
		typed=XHelper.readBoolean(elm, "@typed",false);
		createSetter=createSetter||XHelper.readBoolean(elm, "@setter",true);
		createGetter=createGetter||XHelper.readBoolean(elm, "@getter",true);
		Element genericElm=XmlUtil.getElement(elm,"generic");
		if(genericElm!=null){
			String value=XmlUtil.getValue(genericElm);
			if(!TextUtil.isBlank(value))
				generic=value;
		}
	}


}

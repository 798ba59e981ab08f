/*
 * Records a deleted asset as a standalone BaseAsset, keeping the deleted asset's uid, runtime
 * class name and toString caption in plain fields that are filled by the copying constructor or
 * the setters.
 */
package com.evtavan.xtrip.common.model.cache.asset;

import com.evtavan.xtrip.common.model.BaseAsset;

import java.util.Map;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class DeletedAssetReference extends BaseAsset {

	private static final long serialVersionUID = 5920987667224154762L;
	private String assetUid;
	private String assetClassName;
	private String assetCaption;
	
	public DeletedAssetReference() {

	}
	
	public DeletedAssetReference(String aUid) {
		super(aUid);
	}
	
	/**
	 * The implicit no-arg super constructor runs, so this reference gets its own base uid while
	 * the deleted asset's uid goes only into assetUid; asset must be non-null.
	 */
	public DeletedAssetReference(BaseAsset asset){
		
		assetUid = asset.getUid();
		assetClassName = asset.getClass().getName();
		assetCaption = asset.toString();
	}
	
	public String getAssetUid() {
		return assetUid;
	}
	public void setAssetUid(String assetUidValue) {
		assetUid = assetUidValue;
	}
	public String getAssetClassName() {
		return assetClassName;
	}
	public void setAssetClassName(String assetClassNameValue) {
		assetClassName = assetClassNameValue;
	}
	public String getAssetCaption() {
		return assetCaption;
	}
	public void setAssetCaption(String assetCaptionValue) {
		assetCaption = assetCaptionValue;
	}
	
	/**
	 * Recognises no element of its own and writes none in the next method, so the three fields are
	 * not handled by these streaming XML hooks.
	 */
	@Override
	protected boolean readXMLElement(XMLStreamReader reader) throws Exception {
		return false;
	}

	@Override
	protected void writeXMLElements(XMLStreamWriter writer) throws Exception {
		
	}

	@Override
	protected void copyFrom(BaseAsset sourceAsset, boolean newUids, Map<String,String> uids)
			throws Exception {
		
	}

}

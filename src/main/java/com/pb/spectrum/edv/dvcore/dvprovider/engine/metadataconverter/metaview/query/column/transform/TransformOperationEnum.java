/*
 * Pairs each arithmetic operation with its symbol and builds a lookup from symbol to constant
 * name, such as "*" to "MULTIPLY", which display names use in place of symbol-named functions.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.metaview.query.column.transform;

import java.util.HashMap;
import java.util.Map;

public enum TransformOperationEnum {
	MULTIPLY("*"), DIVIDE("/"), SUM("+"), SUBTRACT("-");
	private String operationSymbol;

	TransformOperationEnum(String operationSymbol) {
		this.operationSymbol = operationSymbol;
	}

	public String getOperationSymbol() {
		return operationSymbol;
	}

	/**
	 * Builds a fresh map on each call, keyed by the four symbols, so callers may change it freely.
	 */
	public static Map<String, String> getOperationSymbolNameMap() {
		Map<String, String> operationSymbolNameMap = new HashMap<String, String>();
		for (TransformOperationEnum operation : TransformOperationEnum.values()) {
			operationSymbolNameMap.put(operation.getOperationSymbol(), operation.name());
		}
		return operationSymbolNameMap;
	}

}

/*
 * Collects every function in the Teiid system function library, grouped by category, into a
 * TransformOperationMetadata that describes the available transform operations. Loading runs once
 * in the constructor, so getTransformMetadata returns the filled result straight away. Each
 * function becomes a TransformOperation with its category, description, name, a signature-style
 * display name and translated input and output parameters. The convert function of the Conversion
 * category is left out.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.metaview.query.column.transform;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.transform.TransformOperation;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.transform.TransformOperationMetadata;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.transform.TransformParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.teiid.metadata.FunctionMethod;
import org.teiid.metadata.FunctionParameter;
import org.teiid.query.function.FunctionLibrary;
import org.teiid.query.function.SystemFunctionManager;
import org.teiid.query.metadata.SystemMetadata;

public class TransformOperationMetadataLoader {
	/**
	 * Filled by loadMetadata during construction, with one list of operations per library
	 * category.
	 */
	private TransformOperationMetadata transformMetadata;
	// translate symbol to Plain text e.g * to MULTIPLY
	private Map<String, String> operationSymbolNameMap = TransformOperationEnum.getOperationSymbolNameMap();

	private static final String CONVERSION_CATEGORY = "Conversion";
	private static final String CONVERT_METHOD = "convert";

	public TransformOperationMetadata getTransformMetadata() {
		return transformMetadata;
	}

	public TransformOperationMetadataLoader() {
		loadMetadata();
	}

	private void loadMetadata() {
		// The library is built from the runtime type map of the shared system metadata, which
		// gives the built-in functions.
		FunctionLibrary library = new SystemFunctionManager(SystemMetadata.getInstance().getRuntimeTypeMap()).getSystemFunctionLibrary();
		transformMetadata = new TransformOperationMetadata();
		List<String> categories = library.getFunctionCategories();
		for (String category : categories) {
			List<TransformOperation> tOperations = new ArrayList<TransformOperation>();
			List<FunctionMethod> operations = library.getFunctionsInCategory(category);
			for (FunctionMethod operation : operations) {
				
				//Avoid adding CONVERT as an available operation
				if (CONVERSION_CATEGORY.equals(category) && CONVERT_METHOD.equals(operation.getName())) {
					continue;
				}
				
				TransformOperation tOperation = new TransformOperation();
				tOperation.setCategory(category);
				tOperation.setDescription(operation.getDescription());
				tOperation.setName(operation.getName());
				tOperation.setDisplayName(constructDisplayName(operation));
				// getOutputParameter yields a single parameter, and passing it through the varargs
				// translateParams gives a one-element list, hence get(0).
				tOperation.setOutParam(translateParams(operation.getOutputParameter()).get(0));
				tOperation.setInParams(translateParams(operation.getInputParameters()
						.toArray(new FunctionParameter[operation.getInputParameters().size()])));
				tOperations.add(tOperation);
			}
			// A category is added even when its list ends up empty.
			transformMetadata.addTransformsForCategory(category, tOperations);
		}

	}

	private String constructDisplayName(FunctionMethod operation) {
		// The display name is the function's signature: its name, then each input parameter as
		// "<runtime type> <name>" ("<type>... <name>" for varargs), e.g. "ltrim(string string)".
		StringJoiner signature = new StringJoiner(", ", operation.getName() + "(", ")");
		for (FunctionParameter p : operation.getInputParameters()) {
			signature.add(p.getRuntimeType() + (p.isVarArg() ? "... " : " ") + p.getName());
		}
		String displayName = signature.toString();

		// Symbol-named functions get a word name, e.g. "*(integer a, integer b)" becomes
		// "MULTIPLY(integer a, integer b)". replace swaps every occurrence of the symbol in the
		// string.
		if (operationSymbolNameMap.keySet().contains(operation.getName())) {
			// if map contains symbol. Ex "*"
			String modifiedOperatioName = operationSymbolNameMap.get(operation.getName());
			displayName = displayName.replace(operation.getName(), modifiedOperatioName);
		}
		return displayName;
	}

	/**
	 * Copies each parameter's name, description, type and varargs flag, in order, into a
	 * TransformParam; no parameters give an empty list.
	 */
	private List<TransformParam> translateParams(FunctionParameter... params) {
		List<TransformParam> tParams = new ArrayList<TransformParam>();
		for (FunctionParameter p : params) {
			TransformParam tParam = new TransformParam();
			tParam.setName(p.getName());
			tParam.setDescription(p.getDescription());
			tParam.setType(p.getType());
			tParam.setVarArg(p.isVarArg());
			tParams.add(tParam);
		}
		return tParams;
	}

}

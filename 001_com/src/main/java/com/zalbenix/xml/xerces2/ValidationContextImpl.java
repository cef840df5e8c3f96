/*
 * Supplies a datatype validation context that asks for facet checking, normalization and
 * namespaces, but not extra checking. It reports every entity and ID as undeclared and discards
 * added IDs and IDREFs. Symbols are interned through the given symbol table, and prefixes are
 * resolved against an editor model.
 */
package com.zalbenix.xml.xerces2;

import com.zalbenix.text.NodeUtils;
import com.zalbenix.text.XmlEditorModel;

import org.apache.xerces.impl.dv.ValidationContext;
import org.apache.xerces.util.SymbolTable;

public class ValidationContextImpl implements ValidationContext {

    protected SymbolTable symbolTable; 
    /**
     * Null until setNamespaceContext is called, so it should be set before getURI is used.
     */
    protected XmlEditorModel namespaceContext;
 
    public ValidationContextImpl(SymbolTable symbolTable) {
        this.symbolTable = symbolTable;
    }

    public void setNamespaceContext(XmlEditorModel namespaceContext) {
        this.namespaceContext = namespaceContext;
    }

	public boolean needFacetChecking() {
		return true;
	}
	
	public boolean needExtraChecking() {
		return false;
	}
	
	public boolean needToNormalize() {
		return true;
	}
	
	public boolean useNamespaces() {
		return true;
	}
	
	public boolean isEntityDeclared(String name) {
		return false;
	}
	
	public boolean isEntityUnparsed(String name) {
		return false;
	}
	
	public boolean isIdDeclared(String name) {
		return false;
	}
	
	public void addId(String name) {
	}
	
	public void addIdRef(String name) {
	}
	
	/**
	 * Returns the symbol table's interned copy, adding the string if the table lacks it.
	 */
	public String getSymbol(String symbol) {
		return symbolTable.addSymbol(symbol);
	}
	
	public String getURI(String prefix) {
        return NodeUtils.getNamespaceUriFor(namespaceContext, prefix);
	}
}

package com.steadystate.css;

/**
 * Ids of the tree nodes, as AbstractCSS2Parser passes them to the node constructors.
 */
public interface AbstractCSS2ParserTreeConstants
{
	int JJTSTYLESHEET = 0;
	int JJTSTYLESHEETRULELIST = 1;
	int JJTSTYLESHEETRULESINGLE = 2;
	int JJTCHARSETRULE = 3;
	int JJTUNKNOWNRULE = 4;
	int JJTIMPORTRULE = 5;
	int JJTNAMESPACERULE = 6;
	int JJTMEDIARULE = 7;
	int JJTMEDIALIST = 8;
	int JJTMEDIARULELIST = 9;
	int JJTMEDIARULESINGLE = 10;
	int JJTPAGERULE = 12;
	int JJTFONTFACERULE = 13;
	int JJTSTYLERULE = 14;
	int JJTSELECTORLIST = 15;
	int JJTSELECTOR = 16;
	int JJTSIMPLESELECTOR = 17;
	int JJTSTYLEDECLARATION = 18;
	int JJTDECLARATION = 19;
}

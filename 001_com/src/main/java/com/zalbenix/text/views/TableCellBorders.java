package com.zalbenix.text.views;

import com.zalbenix.share.css.CSS2Properties;
import com.zalbenix.share.css.Unit;
import com.zalbenix.share.css.Value;
import com.zalbenix.share.xml.XMLEntityDecl;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.XmlElement;

import java.awt.Color;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.text.Element;
import javax.swing.text.View;

public class TableCellBorders {
	/**
	 * Recomputes the borders of the cell when its recorded table edge flags no
	 * longer match its position in the table. Returns whether they were recomputed.
	 */
	public static boolean refreshBorders(CSSTableView.CellView cellView) {
		CSSTableView table = cellView.getTable();

		// Returns false only when bit 16 (borders already computed) is set and each edge bit still
		// matches the cell's position. A cell that was never computed is always recomputed.
		if (((cellView.bordersMask & 1) != 0) == (cellView.getFirstColumn() == 0)
				&& ((cellView.bordersMask & 2) != 0) == (cellView.getFirstRow() == 0)
				&& ((cellView.bordersMask & 4) != 0) == (cellView.getLastColumn() == (table.getColumnCount() - 1))
				&& ((cellView.bordersMask & 8) != 0) == (cellView.getLastRow() == (table.getRowCount() - 1))
					&& (cellView.bordersMask & 16) != 0) {
			return false;
		}
		computeBorders(cellView);
		return true;
	}

	/**
	 * Records which table edges the cell touches and computes its borders, or
	 * its margins when the table does not collapse borders.
	 */
	public static void computeBorders(CSSTableView.CellView cellView) {
		CSSTableView table = cellView.getTable();

		// Bit 16 marks the borders as computed. Bits 1, 2, 4 and 8 record the left, top, right and
		// bottom table edges.
		cellView.bordersMask = 0x10;
		cellView.bordersMask |= cellView.getFirstColumn() == 0 ? 0x1 : 0;
		cellView.bordersMask |= cellView.getFirstRow() == 0 ? 0x2 : 0;
		cellView.bordersMask |= cellView.getLastColumn() == (table.getColumnCount() - 1) ? 0x4 : 0;
		cellView.bordersMask |= cellView.getLastRow() == (table.getRowCount() - 1) ? 0x8 : 0;

		if (table.isCollapsingBorders()) {
			setLeftBorder(cellView);
			setRightBorder(cellView);
			setTopBorder(cellView);
			setBottomBorder(cellView);
		} else {
			// Outer edges get the full border spacing and inner edges half of it, so two
			// neighbouring cells together add one spacing.
			cellView.leftMargin = (cellView.bordersMask & 0x1) != 0 ? table.getBorderSpacing() : (int) Math.floor(table
					.getBorderSpacing() / 2);
			cellView.topMargin = (cellView.bordersMask & 0x2) != 0 ? table.getBorderSpacing() : (int) Math.floor(table
					.getBorderSpacing() / 2);
			cellView.rightMargin = (cellView.bordersMask & 0x4) != 0 ? table.getBorderSpacing() : (int) Math.ceil(table
					.getBorderSpacing() / 2);
			cellView.bottomMargin = (cellView.bordersMask & 0x8) != 0 ? table.getBorderSpacing() : (int) Math.ceil(table
					.getBorderSpacing() / 2);
		}
	}

	/**
	 * Returns TRUE for "1", FALSE for any other defined value, and null when the attribute is
	 * undefined, so callers can keep searching further out.
	 */
	static Boolean getFlagAttribute(XmlEditorModel elem, String attrName) {
		if (elem.isDefined(attrName)) {
			return "1".equals(elem.getAttributeValue(attrName)) ? Boolean.TRUE : Boolean.FALSE;
		}
		return null;
	}

	public static CSSBorder computeColumnBorder(CSSTableView.CellView cellView, int side, int directMask,
			int opposite_side, int opposite_row, int opposite_col) {
		CSSTableView table = cellView.getTable();

		if (table.isCalsModel()) {
			boolean hasBorder = false;
			// An outer left edge is framed unless the nearest table-named ancestor has a frame
			// other than all or sides. A missing frame attribute counts as framed. Interior left
			// edges always get width 0, so the separator comes from the right side of the cell to
			// the left.
			if (side == 0x1 && (cellView.bordersMask & directMask) != 0) {
				XmlEditorModel em = (XmlEditorModel) findAncestorByName(table.getCALSTableNames(), cellView
						.getElement());
				if (em != null) {
					String sep = em.getAttributeValue("frame");
					hasBorder = sep == null || "all".equals(sep) || "sides".equals(sep);
				}
			} else if (side == 0x4) {
				if ((cellView.bordersMask & directMask) == 0) {
					if (!(cellView.getElement() instanceof XmlEditorModel)) {
						return new CSSBorder(0, CSS2Properties.BorderStyleValues.Solid, Color.black);
					}
					XmlEditorModel elem = (XmlEditorModel) cellView.getElement();
					Boolean colsep = null;
					// Looks for colsep in this order: the cell, then its column view's element,
					// then each ancestor up to the first table or informaltable. The search stops
					// at the first defined value. If it is never defined, hasBorder stays false.
					search: for (int i = 0; colsep == null; i++) {
						switch (i) {
						case 0:
							colsep = getFlagAttribute(elem, "colsep");
							break;
						case 1:
							View parent = table.getCellColumnView(cellView);
							if (parent != null) {
								colsep = getFlagAttribute((XmlEditorModel) parent.getElement(), "colsep");
							}
							break;
						case 2:
							for (elem = (XmlEditorModel) elem.getParentElement(); elem != null; elem = (XmlEditorModel) elem.getParentElement()) {
								colsep = getFlagAttribute(elem, "colsep");
								if (colsep != null || "table".equals(elem.getName())
										|| "informaltable".equals(elem.getName())) {
									break search;
								}
							}
							break;
						default:
							break search;
						}
					}
					hasBorder = colsep == null ? false : colsep.booleanValue();
				} else {

					XmlEditorModel em = (XmlEditorModel) findAncestorByName(table.getCALSTableNames(), cellView
							.getElement());
					if (em != null) {
						String sep = em.getAttributeValue("frame");
						hasBorder = sep == null || "all".equals(sep) || "sides".equals(sep);
					}
				}
			}
			return new CSSBorder(hasBorder ? 1 : 0x0, CSS2Properties.BorderStyleValues.Solid, Color.black);
		}

		CSSBorder result = getCellBorder(cellView, side);

		if ((cellView.bordersMask & directMask) == 0) {
			// On an interior edge, the cell's own side competes with the opposite side of the
			// neighbouring cell.
			result = chooseBorder(side, result, getCellBorder(table.getCell(opposite_row, opposite_col),
					opposite_side));
		} else {
			// For all intermediate boxes between the cell view and the TABLE
			// box.
			for (View view = cellView.getParent(); view != table && view != null; view = view.getParent()) {
				result = resolveBorderConflict(result, getCellBorder(view, side));
			}
		}
		// Walks from the column view of the cell's edge column up to the table. A range's border
		// is applied only if that range shares the edge with the view below it: the same first
		// column for a left side, the same last column for a right side. Here aColView holds the
		// previous view and aLastView the current ancestor.
		for (View colview = table.getColumnView(side == 0x1 ? cellView.getFirstColumn() : cellView.getLastColumn()), lastView = cellView; colview != table
				&& colview != null; lastView = colview, colview = colview.getParent()) {
			if ((colview instanceof TableRange) && (lastView instanceof TableRange)) {
				TableRange aColView = (TableRange) lastView;
				TableRange aLastView = (TableRange) colview;

				if (side == 0x1 && aLastView.getFirstColumn() == aColView.getFirstColumn() || side == 0x4
						&& aLastView.getLastColumn() == aColView.getLastColumn()) {
					result = resolveBorderConflict(result, getCellBorder(colview, side));
				}
			}
		}

		// Check whether there is also a cell view immediately next to it.
		if ((cellView.bordersMask & directMask) == 0) {
			// Starts from the adjacent column view. It counts only if its far edge touches this
			// cell's edge, for example its last column equals getFirstColumn() - 1 for a left
			// side.
			View itView = table.getColumnView(side == 0x1 ? cellView.getFirstColumn() - 1 : cellView.getLastColumn() + 1);
			View lastView = cellView;
			// The adjacent column view is checked first, then its ancestors.
			if (itView != table && itView != null) {
				if ((itView instanceof TableRange) && (lastView instanceof TableRange)) {
					TableRange aColView = (TableRange) lastView;
					TableRange aLastView = (TableRange) itView;

					if (side == 0x1 && aLastView.getLastColumn() == aColView.getFirstColumn() - 1 || side == 0x4
							&& aLastView.getFirstColumn() == aColView.getLastColumn() + 1) {
						result = resolveBorderConflict(result, getCellBorder(itView, side == 0x1 ? 0x4 : 0x1));
					}
				}
				lastView = itView;
				itView = itView.getParent();
			}
			// Above the adjacent column view, a range counts only while it keeps the same outer
			// edge as the view below it.
			for (; itView != table && itView != null; lastView = itView, itView = itView.getParent()) {
				if ((itView instanceof TableRange) && (lastView instanceof TableRange)) {
					TableRange aColView = (TableRange) lastView;
					TableRange aLastView = (TableRange) itView;

					if (side == 0x1 && aLastView.getLastColumn() == aColView.getLastColumn() || side == 0x4
							&& aLastView.getFirstColumn() == aColView.getFirstColumn()) {
						result = resolveBorderConflict(result, getCellBorder(itView, side == 0x1 ? 0x4 : 0x1));
					}
				}
			}
		}

		if ((cellView.bordersMask & directMask) != 0) {
			// On an outer edge, the table's own border on that side also
			// takes part in the conflict resolution.
			result = resolveBorderConflict(result, getCellBorder(table, side));
		}
		return result;
	}

	public static CSSBorder computeRowBorder(CSSTableView.CellView cellView, int side, int directMask,
			int opposite_side, int opposite_row, int opposite_col) {
		CSSTableView table = cellView.getTable();

		if (table.isCalsModel()) {
			boolean hasBorder = false;
			// The top outer edge is framed for frame values all, top and topbot, or when frame is
			// missing. Interior top edges get width 0, so the rowsep of the cell above supplies
			// the separator.
			if (side == 0x2 && (cellView.bordersMask & directMask) != 0) {
				XmlEditorModel em = (XmlEditorModel) findAncestorByName(table.getCALSTableNames(), cellView
						.getElement());
				if (em != null) {
					String sep = em.getAttributeValue("frame");
					hasBorder = sep == null || "all".equals(sep) || "top".equals(sep) || "topbot".equals(sep);
				}
			} else if (side == 0x8) {
				if ((cellView.bordersMask & directMask) == 0) {
					if (!(cellView.getElement() instanceof XmlEditorModel)) {
						return new CSSBorder(0, CSS2Properties.BorderStyleValues.Solid, Color.black);
					}
					XmlEditorModel elem = (XmlEditorModel) cellView.getElement();
					Boolean rowsep = null;
					// Same search order as for colsep, applied to rowsep.
					search: for (int i = 0; rowsep == null; i++) {
						switch (i) {
						case 0:
							rowsep = getFlagAttribute(elem, "rowsep");
							break;
						case 1:
							View parent = table.getCellColumnView(cellView);
							if (parent != null) {
								rowsep = getFlagAttribute((XmlEditorModel) parent.getElement(), "rowsep");
							}
							break;
						case 2:
							for (elem = (XmlEditorModel) elem.getParentElement(); elem != null; elem = (XmlEditorModel) elem.getParentElement()) {
								rowsep = getFlagAttribute(elem, "rowsep");
								if (rowsep != null || "table".equals(elem.getName())
										|| "informaltable".equals(elem.getName())) {
									break search;
								}
							}
							break;
						default:
							break search;
						}
					}
					hasBorder = rowsep == null ? false : rowsep.booleanValue();
				} else {
					XmlEditorModel em = (XmlEditorModel) findAncestorByName(table.getCALSTableNames(), cellView
							.getElement());
					if (em != null) {
						String sep = em.getAttributeValue("frame");
						hasBorder = sep == null || "all".equals(sep) || "bottom".equals(sep) || "topbot".equals(sep);
					}
				}
			}
			return new CSSBorder(hasBorder ? 1 : 0x0, CSS2Properties.BorderStyleValues.Solid, Color.black);
		}
		
		CSSBorder result = getCellBorder(cellView, side);

		if ((cellView.bordersMask & directMask) == 0) {
			result = chooseBorder(side, result, getCellBorder(table.getCell(opposite_row, opposite_col),
					opposite_side));
		}
		// Walks the cell's parents up to the table. A range's border is applied only while that
		// range keeps the same first row (top) or last row (bottom) as the view below it.
		for (View rowview = cellView.getParent(), lastView = cellView; rowview != table && rowview != null; lastView = rowview, rowview = rowview
				.getParent()) {
			if ((rowview instanceof TableRange) && (lastView instanceof TableRange)) {
				TableRange aColView = (TableRange) lastView;
				TableRange aLastView = (TableRange) rowview;

				if (side == 0x2 && aLastView.getFirstRow() == aColView.getFirstRow() || side == 0x8
						&& aLastView.getLastRow() == aColView.getLastRow()) {
					result = resolveBorderConflict(result, getCellBorder(rowview, side));
				}
			}
		}

		// Check whether there is also a cell view immediately next to it.
		if ((cellView.bordersMask & directMask) == 0) {
			// Starts from the adjacent row view. It counts only if it ends just above this cell or
			// starts just below it.
			View itView = table.getRowView(side == 0x2 ? cellView.getFirstRow() - 1 : cellView.getLastRow() + 1);
			View lastView = cellView;
			// The adjacent row view is checked first, then its ancestors.
			if (itView != table && itView != null) {
				if ((itView instanceof TableRange) && (lastView instanceof TableRange)) {
					TableRange aColView = (TableRange) lastView;
					TableRange aLastView = (TableRange) itView;

					if (side == 0x2 && aLastView.getLastRow() == aColView.getFirstRow() - 1 || side == 0x8
							&& aLastView.getFirstRow() == aColView.getLastRow() + 1) {
						result = resolveBorderConflict(result, getCellBorder(itView, side == 0x2 ? 0x8 : 0x2));
					}
				}
				lastView = itView;
				itView = itView.getParent();
			}
			for (; itView != table && itView != null; lastView = itView, itView = itView.getParent()) {
				if ((itView instanceof TableRange) && (lastView instanceof TableRange)) {
					TableRange aColView = (TableRange) lastView;
					TableRange aLastView = (TableRange) itView;

					if (side == 0x2 && aLastView.getLastRow() == aColView.getLastRow() || side == 0x8
							&& aLastView.getFirstRow() == aColView.getFirstRow()) {
						result = resolveBorderConflict(result, getCellBorder(itView, side == 0x2 ? 0x8 : 0x2));
					}
				}
			}
		}
		if ((cellView.bordersMask & directMask) != 0) {
			// On an outer edge, the table's own border on that side also
			// takes part in the conflict resolution.
			result = resolveBorderConflict(result, getCellBorder(table, side));
		}
		return result;
	}

	public static void setLeftBorder(CSSTableView.CellView cellView) {
		CSSBorder border = computeColumnBorder(cellView, 0x1, 0x1, 0x4, cellView.getFirstRow(), cellView
				.getFirstColumn() - 1);

		cellView.leftStyle = border.style;
		cellView.leftColor = border.color;
		cellView.leftBorder = border.width;
	}

	public static void setRightBorder(CSSTableView.CellView cellView) {
		CSSBorder border = computeColumnBorder(cellView, 0x4, 0x4, 0x1, cellView.getLastRow(), cellView
				.getLastColumn() + 1);
		CSSTableView table = cellView.getTable();

		cellView.rightStyle = border.style;
		cellView.rightColor = border.color;
		// An interior right edge with a cell beside it gets width 0, so the shared collapsed line
		// is drawn once, by that cell's left side. Style and color are still stored. CALS tables
		// keep the width because their interior left sides are always 0.
		if (!table.isCalsModel() && (cellView.bordersMask & 0x4) == 0
				&& table.getCell(cellView.getFirstRow(), cellView.getLastColumn() + 1) != null) {
			cellView.rightBorder = 0x0;
		} else {
			cellView.rightBorder = border.width;
		}
	}

	public static void setTopBorder(CSSTableView.CellView cellView) {
		CSSBorder border = computeRowBorder(cellView, 0x2, 0x2, 0x8, cellView.getFirstRow() - 1, cellView
				.getFirstColumn());

		cellView.topStyle = border.style;
		cellView.topColor = border.color;

		cellView.topBorder = border.width;
	}

	public static void setBottomBorder(CSSTableView.CellView cellView) {
		CSSBorder border = computeRowBorder(cellView, 0x8, 0x8, 0x2, cellView.getLastRow() + 1, cellView
				.getLastColumn());

		cellView.bottomStyle = border.style;
		cellView.bottomColor = border.color;

		CSSTableView table = cellView.getTable();
		// Same rule as for the right side. The shared line is drawn by the top side of the cell
		// below.
		if (!table.isCalsModel() && (cellView.bordersMask & 0x8) == 0
				&& table.getCell(cellView.getLastRow() + 1, cellView.getLastColumn()) != null) {
			cellView.bottomBorder = 0x0;
		} else {
			cellView.bottomBorder = border.width;
		}

	}

	/**
	 * Holds the width, style and color of one side of a tabular cell's border.
	 */
	public static class CSSBorder {
		public int width;

		public Value style;

		public Color color;

		public CSSBorder(int w, Value s, Color c) {
			this.width = w;
			this.style = s;
			this.color = c;

		}

		public String toString() {
			return "CSSBorder[width:" + this.width + ", style:" + this.style + ", color:" + this.color + "]";
		}
	}

	/**
	 * Puts the neighbour first for left and top sides and the cell first for right and bottom
	 * sides. Since a full tie keeps the first argument, the border from the cell further left or
	 * further up always wins a tie.
	 */
	public static CSSBorder chooseBorder(int side, CSSBorder b1, CSSBorder b2) {
		if (side == 0x1 || side == 0x2) {
			return resolveBorderConflict(b2, b1);
		}
		return resolveBorderConflict(b1, b2);
	}

	/**
	 * Resolves a conflict between two collapsed borders: hidden wins, then
	 * visible over none, then the wider border, then the higher style value.
	 */
	public static CSSBorder resolveBorderConflict(CSSBorder b1, CSSBorder b2) {
		// b1 and/or b2 can be null.
		if (b1 == null) {
			return b2;
		} else if (b2 == null) {
			return b1;
		}

		if (b1.style == CSS2Properties.BorderStyleValues.Hidden) {
			return b1;
		} else if (b2.style == CSS2Properties.BorderStyleValues.Hidden) {
			return b2;
		} else if (b1.style == CSS2Properties.BorderStyleValues.None || b1.style == null) {
			return b2;
		} else if (b2.style == CSS2Properties.BorderStyleValues.None || b2.style == null) {
			return b1;
		}
		if (b1.width > b2.width) {
			return b1;
		} else if (b1.width < b2.width) {
			return b2;
		}
		if (b1.style.getValueAsInt() > b2.style.getValueAsInt()) {
			return b1;
		} else if (b1.style.getValueAsInt() < b2.style.getValueAsInt()) {
			return b2;
		}
		// A full tie keeps b1. chooseBorder relies on this when it orders its arguments.
		return b1;
	}

	/**
	 * Given a border view and a side code, returns the style, width and color
	 * of the border.
	 */
	public static CSSBorder getCellBorder(View borderedBox, int side) {
		if (borderedBox == null || !(borderedBox.getElement() instanceof XmlElement)) {
			return null;
		}
		XmlElement elem = (XmlElement) borderedBox.getElement();

		int borderWidth;
		Value borderStyle;
		Color borderColor;
		switch (side) {
		case 1:
			borderStyle = (Value) elem.getAttribute(CSS2Properties.BorderLeftStyle);
			borderWidth = getBorderWidth(borderStyle, CSS2Properties.BorderLeftWidth, elem);
			borderColor = getBorderColor(CSS2Properties.BorderLeftColor, elem);
			break;
		case 2:
			borderStyle = (Value) elem.getAttribute(CSS2Properties.BorderTopStyle);
			borderWidth = getBorderWidth(borderStyle, CSS2Properties.BorderTopWidth, elem);
			borderColor = getBorderColor(CSS2Properties.BorderTopColor, elem);
			break;
		case 4:
			borderStyle = (Value) elem.getAttribute(CSS2Properties.BorderRightStyle);
			borderWidth = getBorderWidth(borderStyle, CSS2Properties.BorderRightWidth, elem);
			borderColor = getBorderColor(CSS2Properties.BorderRightColor, elem);
			break;
		case 8:
			borderStyle = (Value) elem.getAttribute(CSS2Properties.BorderBottomStyle);
			borderWidth = getBorderWidth(borderStyle, CSS2Properties.BorderBottomWidth, elem);
			borderColor = getBorderColor(CSS2Properties.BorderBottomColor, elem);
			break;
		default:
			return null;
		}

		return new CSSBorder(borderWidth, borderStyle, borderColor);
	}

	private static int getBorderWidth(Value borderStyle, Object widthAttributeKey, XmlElement elem) {
		Value borderWidth = (Value) elem.getAttribute(widthAttributeKey);

		// A missing or none style gives width 0 whatever width is set. A missing width with a
		// visible style falls back to medium.
		if (borderStyle == null || borderStyle == CSS2Properties.BorderStyleValues.None) {
			return 0;
		}
		if (borderWidth == null) {
			borderWidth = CSS2Properties.BorderWidthValues.Medium;
		}
		return borderWidth.getValueAsInt();
	}

	private static Color getBorderColor(Object key, XmlElement elem) {
		Value borderColor = (Value) elem.getAttribute(key);
		Color result = null;
		if (borderColor != null) {
			result = borderColor.getValueAsColor();
		}
		// Falls back to the element's color property. Returns null when neither color is set.
		if (result == null) {
			borderColor = (Value) elem.getAttribute(CSS2Properties.Color);
			if (borderColor != null) {
				result = borderColor.getValueAsColor();
			}
		}
		return result;
	}

	/**
	 * Returns the element with one of the names in the given list, which is at
	 * in the hierarchy the closest ancestor of the given element.
	 */
	static Element findAncestorByName(String[] names, Element e) {
		// The given element itself is checked first. Because each element is tested against every
		// name, the order of names does not affect which element is found.
		for (; e != null; e = e.getParentElement()) {
			for (int i = 0; i < names.length; i++) {
				if (names[i].equals(e.getName())) {
					return e;
				}
			}
		}
		return null;
	}

	/**
	 * Holds a width value. This value is either a share of the relative
	 * width assigned to this column, or a fixed width, or both.
	 */
	static class WidthUnit {
		float fixedPart;

		float relativePart;

		WidthUnit(float fixed, float relative) {
			this.fixedPart = fixed;
			this.relativePart = relative;
		}

		/**
		 * Returns true if this width unit contains a relative value.
		 */
		boolean isRelative() {
			return this.relativePart != 0.0f;
		}

		/**
		 * Returns the effective value of this WidthUnit.
		 * 
		 * @param total
		 *          the total width to share
		 * @param sumOfRelativeValues
		 *          the sum of all relative parts
		 */
		float resolve(float total, float sumOfRelativeValues) {
			// With relativePart 2, a sum of 4, total 100 and fixedPart 10, this gives 100 * 0.5 +
			// 10 = 60. With a sum of 0, the whole total is added to fixedPart.
			if (sumOfRelativeValues != 0.0f) {
				total *= (this.relativePart / sumOfRelativeValues);
			}
			return total + this.fixedPart;
		}
	}

	/**
	 * Parses a CALS column width attribute. Ex: "4*+11mm+*+3pi".
	 */
	static WidthUnit parseWidth(String widthAttr) {
		// "4*+11mm+*+3pi" yields relativePart 4 + 1 = 5, and fixedPart is the sum of the two
		// lengths in points. Any malformed input, including an empty string, yields DEFAULT_WIDTH,
		// a single relative share.
		if (widthAttr == null || widthAttr.length() == 0) {
			return DEFAULT_WIDTH;
		}

		float fixedWidth = 0;
		float relativeWidth = 0;

		boolean expectingLength = true;
		char[] chars = widthAttr.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// These characters have no influence.
			if (Character.isSpace(chars[i])) {
				continue;
			}
			if (chars[i] == '*') {
				// A star directly after another length without a '+' between them is malformed.
				if (!expectingLength) {
					return DEFAULT_WIDTH;
				}
				relativeWidth += 1.0f;
				expectingLength = false;
				continue;
			}
			if (chars[i] == '+') {
				expectingLength = true;
				continue;
			}

			if (Character.isDigit(chars[i])) {
				// Two numbers in a row without a '+' between them are malformed.
				if (!expectingLength) {
					return DEFAULT_WIDTH;
				}

				// Remembers whether a fractional part was found in this number.
				boolean sawDecimalSeparator = false;

				// Check whether we have a number and its dimension.
				float number;

				int nIndex = i + 1;
				for (; nIndex < chars.length; nIndex++) {
					if (Character.isDigit(chars[nIndex])) {
						continue;
					}
					if (chars[nIndex] == '.') {
						if (sawDecimalSeparator) {
							return DEFAULT_WIDTH;
						}
						sawDecimalSeparator = true;
						continue;
					}
					break;
				}
				// Here, nIndex points at the next character to analyse.
				String scale = new String(chars, i, nIndex - i);

				number = -1;

				try {
					number = Float.valueOf(scale).floatValue();
					// i now points past the number. Spaces between the number and its unit are
					// skipped next.
					i = nIndex;
				} catch (NumberFormatException nfe) {
					return DEFAULT_WIDTH;
				}

				// Find the unit that follows this number, and is not a space.
				for (; i < chars.length; i++) {
					if (!Character.isSpace(chars[i])) {
						break;
					}
				}
				if (chars.length - i > 0) {
					// "4*" adds 4 shares. i stays on the star, so the loop's own increment moves
					// past it.
					if (chars[i] == '*') {
						relativeWidth += number;
					} else if (chars.length - i >= 2) {
						short unit = 0;
						if (chars[i] == 'p' && chars[i + 1] == 't') {
							unit = 9;
						} else if (chars[i] == 'c' && chars[i + 1] == 'm') {
							unit = 6;
						} else if (chars[i] == 'm' && chars[i + 1] == 'm') {
							unit = 7;
						} else if (chars[i] == 'p' && chars[i + 1] == 'i') {
							unit = 10;
						} else if (chars[i] == 'i' && chars[i + 1] == 'n') {
							unit = 8;
						}
						if (unit != 0) {
							fixedWidth += toPoints(number, unit);
							// Skips the second unit letter together with the loop's own increment.
							i++;
						} else {
							// Without a known unit, points are assumed.
							fixedWidth += toPoints(number, (short) 9);
							// We stepped too far.
							i--;
						}
					} else {
						// Without a known unit, points are assumed.
						fixedWidth += toPoints(number, (short) 9);
						// We stepped too far.
						i--;
					}
				} else {
					// Without a known unit, points are assumed.
					fixedWidth += toPoints(number, (short) 9);
				}
				expectingLength = false;
				continue;
			}

			return DEFAULT_WIDTH;
		}

		// An expression ending with '+' is incomplete.
		if (!expectingLength) {
			return new WidthUnit(fixedWidth, relativeWidth);
		}
		return DEFAULT_WIDTH;
	}

	/**
	 * Converts a width value into a WidthUnit; values whose unit type is 2
	 * become relative widths, all others fixed widths.
	 */
	static WidthUnit getWidth(Value widthValue) {
		// Returns null when there is no value or it has no numeric form.
		if (widthValue == null) {
			return null;
		}
		Float number = widthValue.getValueAsFloat();
		if (number == null) {
			return null;
		}
		// Unit type 2 becomes a relative share, and every other unit a fixed width.
		if (widthValue.getUnit().getType() == 2) {
			return new WidthUnit(0.0f, number.floatValue());
		}

		return new WidthUnit(number.floatValue(), 0.0f);
	}

	/**
	 * Converts a number from the given unit to points.
	 */
	static float toPoints(float n, short unit) {
		return Unit.convertToPt(n, unit);
	}

	static final WidthUnit DEFAULT_WIDTH = new WidthUnit(0.0f, 1.0f);

	/**
	 * In the CALS table model, columns are described by colspec elements inside
	 * a tgroup element. Returns the colspec whose colname matches the cell's
	 * colname attribute or, when the cell has none, the one whose child position
	 * matches the cell's first column.
	 */
	public static XmlEditorModel findColspec(CSSTableView.CellView cellView) {
		int columnIndex = cellView.getFirstColumn();

		XmlEditorModel em = (XmlEditorModel) cellView.getElement();

		String colName = em.getAttributeValue("colname");

		// Follows last children from the cell element until one whose getContent3() is "tgroup".
		// Returns null if the chain ends first.
		while (em != null && !"tgroup".equals(em.getContent3())) {
			em = (XmlEditorModel) em.getLastChild();
		}
		if (em == null) {
			return null;
		}
		int index = 0;
		Enumeration enumeration = em.childElements();
		while (enumeration.hasMoreElements()) {
			XmlElement n = (XmlElement) enumeration.nextElement();
			// Children whose getLineNumber() is neither 1 nor 3 are never matched, but they still
			// advance index, so index counts every child position.
			if (n.getLineNumber() != 1 && n.getLineNumber() != 3) {
				index++;

				continue;
			}
			XmlEditorModel elem = (XmlEditorModel) n;

			if ("colspec".equals(n.getContent3())) {

				// A non-empty colname on the cell decides alone. Position is used only when the
				// cell has none.
				if (colName != null && colName.length() > 0) {
					if (colName.equals(elem.getAttributeValue("colname"))) {
						return elem;
					}
				} else if (index == columnIndex) {
					return elem;
				}
			}
			index++;
		}

		return null;
	}

	static boolean DEBUG = false;

	/**
	 * Returns the alignment that should be applied to the given cell, or null
	 * if there is none. The alignment is defined using the
	 * <i>align</i> attribute of the CALS table model.
	 */
	public static Value getCALSAlign(CSSTableView.CellView cellView) {
		if (DEBUG) {
			System.err.println("getCALSAlign cell: " + cellView);
		}
		XmlEditorModel element = (XmlEditorModel) cellView.getElement();
		if (DEBUG) {
			System.err.println("  element1: " + element.getTagName());
		}
		if (element == null) {
			return null;
		}
		// The cell's own align attribute wins; otherwise the colspec's is used.
		String attr = element.getAttributeValue("align");
		if (attr == null || attr.length() == 0) {
			element = findColspec(cellView);
			if (DEBUG) {
				System.err.println("  element2: " + element);
			}
			if (element != null) {
				attr = element.getAttributeValue("align");
			}
		}
		if (DEBUG) {
			System.err.println("  attr: " + attr);
		}
		if (attr == null || attr.length() == 0) {
			return null;
		}

		// Any align value other than left, center or right gives null.
		if ("left".equals(attr)) {
			return CSS2Properties.TextAlignValues.Left;
		} else if ("center".equals(attr)) {
			return CSS2Properties.TextAlignValues.Center;
		} else if ("right".equals(attr)) {
			return CSS2Properties.TextAlignValues.Right;
		}
		return null;
	}

	/**
	 * Returns the table element names declared by the %tbl.table.name entity,
	 * followed by "table" and "informaltable".
	 */
	public static String[] getTableNames(EditorDocument t) {
		String[] n = null;
		Vector v = new Vector();
		XMLEntityDecl ent = t.getXmlParser().getXMLEntityDecl("%tbl.table.name");
		if (ent != null && ent.getValue() != null && ent.getValue().length() > 0) {
			String tblName = ent.getValue();
			// For a value like "(grid | mytable)", the text between the first '(' and the last ')'
			// is split on '|' and trimmed, giving grid, mytable, table, informaltable.
			if (tblName.indexOf("(") > -1) {
				tblName = tblName.substring(tblName.indexOf("(") + 1, tblName.lastIndexOf(")"));
				//there are multiple names defined for tables
				StringTokenizer st = new StringTokenizer(tblName, "|");
				while (st.hasMoreTokens()) {
					v.addElement(st.nextToken().trim());
				}
			} else {
				v.addElement(tblName);
			}
		}
		// table and informaltable are always the last two entries, even if the entity is absent or
		// empty.
		n = new String[v.size() + 2];
		v.copyInto(n);
		n[n.length - 2] = "table";
		n[n.length - 1] = "informaltable";
		return n;
	}
}

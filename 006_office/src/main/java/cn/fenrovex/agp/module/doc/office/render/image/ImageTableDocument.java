package cn.fenrovex.agp.module.doc.office.render.image;

import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.service.model.ui.FontStyleInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;


/**
 * Renders a fixed grid of text cells into an in-memory image; cells fill a uniform rowheight by
 * colwidth grid and are drawn only when drawTable is called.
 */
public class ImageTableDocument {

	/**
	 * 图片
	 */
	private BufferedImage image;
	/**
	 * 图片宽
	 */
	private int imageWidth;
	/**
	 * 图片高
	 */
	private int imageHeight;
	/**
	 * 总行数
	 */
	private int totalrow;
	/**
	 * 总列数
	 */
	private int totalcol;
	/**
	 * 字体大小
	 */
	private int fontSize = 20;
	/**
	 * 字体
	 */
	private Font font = FontUtils.getFont(4, fontSize, false);
	/**
	 * 单元格内容
	 */
	private String[][] cellsValue;
	/**
	 * 单元格字体
	 */
	private FontStyleInfo[][] cellsFont;
	
	private TextAlignType[][] textAlign;
	/**
	 * 显示的行区域
	 */
	private List<Integer> dispRow = new ArrayList<>();
	/**
	 * 显示的列区域
	 */
	private List<Integer> dispCol = new ArrayList<>(); // 显示的列区域
	/**
	 * 行头宽
	 */
	private int tipWidth = 0;

	/**
	 * 值列宽
	 */
	private int valueWidth = 0;

	/**
	 * 边框粗细
	 */
	private int borderWidth = 1; // 边框粗细

	/**
	 * 行高
	 */
	int rowheight;
	/**
	 * 列宽
	 */
	int colwidth;
	
	public ImageTableDocument(int width, int height, int totalrow, int totalcol){
		super();
		this.totalrow = totalrow;
		this.totalcol = totalcol;
		// Width and height are rounded down to a multiple of the cell count so every cell is the
		// same whole pixel size; e.g. width 305 with 4 columns gives 304 and colwidth 76. Zero
		// rows or columns throws ArithmeticException here.
		this.imageWidth = width / totalcol * totalcol;
		this.imageHeight = height / totalrow * totalrow;
		// The image has no alpha channel, so the white fill below is the only background and the
		// JPEG output needs no transparency handling.
		this.image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D main = this.image.createGraphics();
		main.setColor(Color.white);
		main.fillRect(0, 0, imageWidth, imageHeight);
		this.cellsValue = new String[totalrow][totalcol];
		this.cellsFont = new FontStyleInfo[totalrow][totalcol];
		this.textAlign = new TextAlignType[totalrow][totalcol];
		// Exact after the rounding above, so the last grid line lands on the image edge.
		this.rowheight = this.imageHeight / totalrow;
		this.colwidth = this.imageWidth / totalcol;
		
	}
	
	/**
	 * 绘制表格
	 */
	public void drawTable(){
		// Draws onto the existing image, so calling this twice paints over earlier content rather
		// than clearing it.
		Graphics image_graphics = this.image.getGraphics();
		//画横线
		for (int j = 0; j < this.totalrow + 1; j++) {
			image_graphics.setColor(Color.black);
			// The closing line is moved up one pixel because a line at y equal to the image height
			// would fall outside the bitmap.
			if (j == this.totalrow) {
				image_graphics.drawLine(0, j * this.rowheight - 1, this.imageWidth, j
						* this.rowheight - 1);
			} else {
				image_graphics.drawLine(0, j * this.rowheight, this.imageWidth, j
						* this.rowheight);
			}
		}
		// 画纵线
		int mergedColumns = 0;
		for (int k = 0; k < this.totalcol + 1; k++) {
			// Only the outer edges and columns listed in dispCol get a vertical line; columns in
			// between merge into one wider visual column.
			if (k == 0 || k == this.totalcol || dispCol.contains(k)) {
				image_graphics.setColor(Color.black);
				if (k == this.totalcol) {
					image_graphics.drawLine(k * this.colwidth - 1, 0, k
							* this.colwidth - 1, this.imageHeight);
				} else {
					image_graphics.drawLine(k * this.colwidth, 0, k
							* this.colwidth, this.imageHeight);
				}

				if (k > 0 && k < this.totalcol) {
					// tipWidth becomes the width of the span ending at this line; e.g. dispCol [3]
					// with colwidth 50 gives 150 once k reaches 3.
					tipWidth = this.colwidth + this.colwidth * mergedColumns;
				}
				else if (k == this.totalcol) {
					// valueWidth is the span after the last divider; with 5 columns and dispCol
					// [3] it is 100. Both widths stay 0 until drawTable runs, and they are reset
					// only when a line is drawn.
					valueWidth = this.colwidth + this.colwidth * mergedColumns;
				}
				mergedColumns = 0;
			} else {
				mergedColumns++;
			}
		}
		// 填写数据
		image_graphics.setFont(font);
		for (int i = 0; i < this.cellsValue.length; i++) {
			for (int j = 0; j < this.cellsValue[i].length; j++) {
				// Column 0 is skipped while tipWidth is 0, that is when dispCol holds no inner
				// divider, since there is then no header area to place it in.
				if (this.cellsValue[i][j] != null
						&& (j != 0 || this.tipWidth != 0)) {
					Font font = null;
					int fontSize =  this.font.getSize();
					FontStyleInfo fontStyleInfo = cellsFont[i][j];
					if(fontStyleInfo != null){
						if(fontStyleInfo.FontSize != null){
							// A per-cell size replaces the default size and is also used for the
							// vertical offset and the width estimates below.
							fontSize = Convert.toInt(fontStyleInfo.FontSize);
						}
						if(fontStyleInfo.FontBold != null && fontStyleInfo.FontBold){
							font = FontUtils.getFont(4, fontSize, true);
						}
						else{
							font = FontUtils.getFont(4, fontSize, false);
						}
					}
					else{
						// Cells without style info use the shared default font at the default
						// size.
						font = this.font;
					}
					
					image_graphics.setColor(Color.black);
					image_graphics.setFont(font);
					TextAlignType alignType = textAlign[i][j];
					if(alignType != null){
						switch (alignType) {
						case Left:
							if (j == 0) {
								// Baseline sits (rowheight - fontSize)/2 above the row bottom;
								// e.g. rowheight 40, size 20, row 0 gives y 30. Every non-zero
								// column is drawn at the same x, tipWidth + 5, so they overlap if
								// more than one is filled.
								image_graphics.drawString(this.cellsValue[i][j],
										5, this.rowheight * (i+1) - (this.rowheight - fontSize) / 2);
							} else {
								image_graphics.drawString(this.cellsValue[i][j],
										this.tipWidth + 5, this.rowheight * (i + 1)
												- (this.rowheight - fontSize) / 2);
							}
							break;
		
						case Center:
								if (j == 0) {
									// Text width is estimated as characters times font size, which
									// assumes square glyphs; the result is clamped to a 5 pixel
									// margin so long text starts at the left edge.
									int start = (this.tipWidth - this.cellsValue[i][j].length() * fontSize) / 2;
									if (start <= 5)
										start = 5;
									image_graphics.drawString(this.cellsValue[i][j],
											start, this.rowheight
													* (i + 1)
													- (this.rowheight - fontSize)
													/ 2);
								} else {
									int start = (this.valueWidth - this.cellsValue[i][j]
											.length() * fontSize) / 2;
									if (start <= 5)
										start = 5;
									image_graphics.drawString(this.cellsValue[i][j],
											this.tipWidth + start, this.rowheight
													* (i + 1)
													- (this.rowheight - fontSize)
													/ 2);
								}
								break;
			
						case Right:
							if (j == 0) {
								// The same width estimate right-aligns with no margin, so long
								// text gives a negative x and is clipped on the left.
								image_graphics.drawString(this.cellsValue[i][j],
										this.tipWidth
												- this.cellsValue[i][j].length()
												* fontSize, this.rowheight
												* (i + 1)
												- (this.rowheight - fontSize)
												/ 2);
							} else {
								image_graphics.drawString(this.cellsValue[i][j],
										this.tipWidth
												+ (this.valueWidth - this.cellsValue[i][j]
														.length() * fontSize),
										this.rowheight
												* (i + 1)
												- (this.rowheight - fontSize)
												/ 2);
							}
							break;
			
						// None and the corner alignments such as LT or RB fall back to left
						// alignment, as does a null entry below.
						default:
							if (j == 0) {
								image_graphics.drawString(this.cellsValue[i][j],
										5, this.rowheight * (i+1) - (this.rowheight - fontSize) / 2);
							} else {
								image_graphics.drawString(this.cellsValue[i][j],
										this.tipWidth + 5, this.rowheight * (i + 1)
												- (this.rowheight - fontSize) / 2);
							}
							break;
						}
					}
					else{
						if (j == 0) {
							image_graphics.drawString(this.cellsValue[i][j],
									5, this.rowheight * (i+1) - (this.rowheight - fontSize) / 2);
						} else {
							image_graphics.drawString(this.cellsValue[i][j],
									this.tipWidth + 5, this.rowheight * (i + 1)
											- (this.rowheight - fontSize) / 2);
						}
					}
				}
			}
		}
	}
	
	/**
	 * 输出
	 */
	public String encodeToString(){
		String imageString = null;  
        ByteArrayOutputStream bos = new ByteArrayOutputStream();  

        try {  
            // Encodes as JPEG, which is lossy; the Base64 string is null if writing fails, as the
            // exception is only printed.
            ImageIO.write(this.image, "jpg", bos);  
            byte[] imageBytes = bos.toByteArray();  
            imageString = java.util.Base64.getEncoder().encodeToString(imageBytes);  
            bos.close();  
        } catch (IOException e) {   
            e.printStackTrace();  
        }  

       return imageString;
	}
	
	/**
	 * Gets the value of image
	 * @return the image
	 */
	public BufferedImage getImage() {
		return image;
	}

	/**
	 * Gets the value of imageWidth
	 * @return the imageWidth
	 */
	public int getImageWidth() {
		return imageWidth;
	}

	/**
	 * Gets the value of imageHeight
	 * @return the imageHeight
	 */
	public int getImageHeight() {
		return imageHeight;
	}

	/**
	 * Gets the value of totalrow
	 * @return the totalrow
	 */
	public int getTotalrow() {
		return totalrow;
	}

	/**
	 * Gets the value of totalcol
	 * @return the totalcol
	 */
	public int getTotalcol() {
		return totalcol;
	}

	/**
	 * Gets the value of fontSize
	 * @return the fontSize
	 */
	public int getFontSize() {
		return fontSize;
	}

	/**
	 * Gets the value of font
	 * @return the font
	 */
	public Font getFont() {
		return font;
	}

	/**
	 * Gets the value of cellsValue
	 * @return the cellsValue
	 */
	public String[][] getCellsValue() {
		return cellsValue;
	}

	/**
	 * Gets the value of cellsFont
	 * @return the cellsFont
	 */
	public FontStyleInfo[][] getCellsFont() {
		return cellsFont;
	}

	/**
	 * Gets the value of textAlign
	 * @return the textAlign
	 */
	public TextAlignType[][] getTextAlign() {
		return textAlign;
	}

	/**
	 * Gets the value of dispRow
	 * @return the dispRow
	 */
	public List<Integer> getDispRow() {
		return dispRow;
	}

	/**
	 * Gets the value of dispCol
	 * @return the dispCol
	 */
	public List<Integer> getDispCol() {
		return dispCol;
	}

	/**
	 * Gets the value of tipWidth
	 * @return the tipWidth
	 */
	public int getTipWidth() {
		return tipWidth;
	}

	/**
	 * Gets the value of valueWidth
	 * @return the valueWidth
	 */
	public int getValueWidth() {
		return valueWidth;
	}

	/**
	 * Gets the value of borderWidth
	 * @return the borderWidth
	 */
	public int getBorderWidth() {
		return borderWidth;
	}

	/**
	 * Gets the value of rowheight
	 * @return the rowheight
	 */
	public int getRowheight() {
		return rowheight;
	}

	/**
	 * Gets the value of colwidth
	 * @return the colwidth
	 */
	public int getColwidth() {
		return colwidth;
	}

	/**
	 * Gets the value of currenRowOrder
	 * @return the currenRowOrder
	 */
	public int getCurrenRowOrder() {
		return currenRowOrder;
	}

	/**
	 * Sets the value of image
	 * @param image the image to set
	 */
	public void setImage(BufferedImage image) {
		this.image = image;
	}

	/**
	 * Sets the value of imageWidth
	 * @param imageWidth the imageWidth to set
	 */
	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	/**
	 * Sets the value of imageHeight
	 * @param imageHeight the imageHeight to set
	 */
	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	/**
	 * Sets the value of totalrow
	 * @param totalrow the totalrow to set
	 */
	public void setTotalrow(int totalrow) {
		this.totalrow = totalrow;
	}

	/**
	 * Sets the value of totalcol
	 * @param totalcol the totalcol to set
	 */
	public void setTotalcol(int totalcol) {
		this.totalcol = totalcol;
	}

	/**
	 * Sets the value of fontSize
	 * @param fontSize the fontSize to set
	 */
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	/**
	 * Sets the value of font
	 * @param font the font to set
	 */
	public void setFont(Font font) {
		this.font = font;
	}

	/**
	 * Sets the value of cellsValue
	 * @param cellsValue the cellsValue to set
	 */
	public void setCellsValue(String[][] cellsValue) {
		this.cellsValue = cellsValue;
	}

	/**
	 * Sets the value of cellsFont
	 * @param cellsFont the cellsFont to set
	 */
	public void setCellsFont(FontStyleInfo[][] cellsFont) {
		this.cellsFont = cellsFont;
	}

	/**
	 * Sets the value of textAlign
	 * @param textAlign the textAlign to set
	 */
	public void setTextAlign(TextAlignType[][] textAlign) {
		this.textAlign = textAlign;
	}

	/**
	 * Sets the value of dispRow
	 * @param dispRow the dispRow to set
	 */
	public void setDispRow(List<Integer> dispRow) {
		this.dispRow = dispRow;
	}

	/**
	 * Sets the value of dispCol
	 * @param dispCol the dispCol to set
	 */
	public void setDispCol(List<Integer> dispCol) {
		this.dispCol = dispCol;
	}

	/**
	 * Sets the value of tipWidth
	 * @param tipWidth the tipWidth to set
	 */
	public void setTipWidth(int tipWidth) {
		this.tipWidth = tipWidth;
	}

	/**
	 * Sets the value of valueWidth
	 * @param valueWidth the valueWidth to set
	 */
	public void setValueWidth(int valueWidth) {
		this.valueWidth = valueWidth;
	}

	/**
	 * Sets the value of borderWidth
	 * @param borderWidth the borderWidth to set
	 */
	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
	}

	/**
	 * Sets the value of rowheight
	 * @param rowheight the rowheight to set
	 */
	public void setRowheight(int rowheight) {
		this.rowheight = rowheight;
	}

	/**
	 * Sets the value of colwidth
	 * @param colwidth the colwidth to set
	 */
	public void setColwidth(int colwidth) {
		this.colwidth = colwidth;
	}

	/**
	 * Sets the value of currenRowOrder
	 * @param currenRowOrder the currenRowOrder to set
	 */
	public void setCurrenRowOrder(int currenRowOrder) {
		this.currenRowOrder = currenRowOrder;
	}

	int currenRowOrder = 0;

}

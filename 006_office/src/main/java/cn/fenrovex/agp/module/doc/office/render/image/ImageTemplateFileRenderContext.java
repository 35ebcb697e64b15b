package cn.fenrovex.agp.module.doc.office.render.image;

import cn.fenrovex.agp.module.doc.office.render.ATemplateFileRenderContext;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.express.ExpressHelper;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.awt.image.BufferedImage;
import java.util.Map;

public class ImageTemplateFileRenderContext extends ATemplateFileRenderContext {
	/**
	 * 数据源
	 */
	private MobileDictionary inputData;
	/**
	 * 生成的图片
	 */
	private BufferedImage image;
	/**
	 * 表格
	 */
	private ImageTableDocument table;
	/**
	 * 当前是否是处理表格段
	 */
	private boolean isTableFlag;
	/**
	 * 宽度
	 */
	private int imageWidth = 300;
	/**
	 * 高度
	 */
	private int imageHeight = 500;
	
	private int splitType;
	
	private int currentRow;
	
	private int currentCol;
	
	/**
	 * Only strings containing "@@" are evaluated; if replacement fails or the text is blank, the
	 * input is returned unchanged.
	 */
	public String getExpressValue(String exp){
		if (!StringUtils.isBlank(exp) && exp.contains("@@")) {
            RefObject<String> result = new RefObject<String>();
            // Evaluates against the merged input data, which is null until addInputData or
            // setInputData supplies some.
            if (ExpressHelper.replace(exp, result, getInputData(), getArg()))
                return result.getArgValue();
        }
		return exp;
	}
	
	/**
	 * Merges into any existing data so several sources can be combined; later keys overwrite
	 * earlier ones, and null or empty maps are ignored.
	 */
	public void addInputData(Map data){
		if(data != null && data.size() > 0){
			if(this.inputData == null){
				this.inputData = new MobileDictionary();
			}
			inputData.putAll(data);
		}
	}

	/**
	 * Gets the value of inputData
	 * @return the inputData
	 */
	public MobileDictionary getInputData() {
		return inputData;
	}

	/**
	 * Gets the value of image
	 * @return the image
	 */
	public BufferedImage getImage() {
		return image;
	}

	/**
	 * Gets the value of table
	 * @return the table
	 */
	public ImageTableDocument getTable() {
		return table;
	}

	/**
	 * Gets the value of isTableFlag
	 * @return the isTableFlag
	 */
	public boolean isTableFlag() {
		return isTableFlag;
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
	 * Gets the value of splitType
	 * @return the splitType
	 */
	public int getSplitType() {
		return splitType;
	}

	/**
	 * Gets the value of currentRow
	 * @return the currentRow
	 */
	public int getCurrentRow() {
		return currentRow;
	}

	/**
	 * Gets the value of currentCol
	 * @return the currentCol
	 */
	public int getCurrentCol() {
		return currentCol;
	}

	/**
	 * Sets the value of inputData
	 * @param inputData the inputData to set
	 */
	public void setInputData(MobileDictionary inputData) {
		this.inputData = inputData;
	}

	/**
	 * Sets the value of image
	 * @param image the image to set
	 */
	public void setImage(BufferedImage image) {
		this.image = image;
	}

	/**
	 * Sets the value of table
	 * @param table the table to set
	 */
	public void setTable(ImageTableDocument table) {
		this.table = table;
	}

	/**
	 * Sets the value of isTableFlag
	 * @param isTableFlag the isTableFlag to set
	 */
	public void setTableFlag(boolean isTableFlag) {
		this.isTableFlag = isTableFlag;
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
	 * Sets the value of splitType
	 * @param splitType the splitType to set
	 */
	public void setSplitType(int splitType) {
		this.splitType = splitType;
	}

	/**
	 * Sets the value of currentRow
	 * @param currentRow the currentRow to set
	 */
	public void setCurrentRow(int currentRow) {
		this.currentRow = currentRow;
	}

	/**
	 * Sets the value of currentCol
	 * @param currentCol the currentCol to set
	 */
	public void setCurrentCol(int currentCol) {
		this.currentCol = currentCol;
	}

}

/*
 * Turns a Visio attachment into a serializable VisioDocument model of colours, pages, layers and
 * shapes with their geometry, and looks up stored appearance rows for a point. fetchVisioDocument
 * resolves the attachment id to a file and serves a previously serialized copy from the temp
 * directory when one exists. Otherwise it converts the file with Aspose.Diagram and writes the
 * result there. Conversion reads every master into masterHelper first, so page shapes can fall
 * back to their master's transform, fill, geometry and label, and it reads each page's layers
 * before that page's shapes so layer membership can be resolved. masterHelper is per-instance
 * state rebuilt on each conversion, which is why conversion is synchronized.
 */
package cn.fenrovex.agp.module.doc.office.util.visio;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.app.PathFileHelper;
import cn.fenrovex.agp.platform.core.data.MobileString;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.utils.FileUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.DBService;
import cn.fenrovex.agp.service.core.util.AttachHelper;
import cn.fenrovex.agp.service.model.datasource.SelectResult;
import cn.fenrovex.agp.service.model.doc.VisioDocument;
import cn.fenrovex.agp.service.model.doc.VisioLayer;
import cn.fenrovex.agp.service.model.doc.VisioPage;
import cn.fenrovex.agp.service.model.doc.VisioShape;
import cn.fenrovex.agp.service.model.doc.VisioShapeGeoItem;
import cn.fenrovex.agp.service.model.doc.VisioShapeGeom;

import com.aspose.diagram.ArcTo;
import com.aspose.diagram.ColorEntry;
import com.aspose.diagram.Coordinate;
import com.aspose.diagram.Diagram;
import com.aspose.diagram.DoubleValue;
import com.aspose.diagram.Ellipse;
import com.aspose.diagram.EllipticalArcTo;
import com.aspose.diagram.Geom;
import com.aspose.diagram.IntValue;
import com.aspose.diagram.Layer;
import com.aspose.diagram.LineTo;
import com.aspose.diagram.Master;
import com.aspose.diagram.MoveTo;
import com.aspose.diagram.Page;
import com.aspose.diagram.PolylineTo;
import com.aspose.diagram.Shape;
import com.aspose.diagram.Txt;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * visio 文件工具类
 */
public abstract class BaseVisioUtil {

    /**
     * Returns the BaseVisioUtil bean registered with ContextManager, which in this module is the
     * VisioUtil service subclass.
     */
    public static BaseVisioUtil getVisioUtil() {
        return ContextManager.find(BaseVisioUtil.class);
    }

    /**
     * Judges a path by its extension from the last dot, compared case-insensitively, so
     * "plan.VSDX" yields ".VSDX", lower-cases to ".vsdx" and is found.
     */
    private boolean isVisioFile(String fileName) {
        String suffix = fileName.substring(fileName.lastIndexOf("."));
        if (suffix == null)
            return false;
        // must stay sorted for binarySearch
        String[] suffixs = new String[] { ".vdx", ".vsd", ".vsdx" };
        return Arrays.binarySearch(suffixs, suffix.toLowerCase()) >= 0;
    }

    /**
     * Static, so it is shared by all instances; it serializes the writing of cache files so that
     * concurrent conversions don't write them at the same time.
     */
    static final Lock lockObj = new ReentrantLock();

    /**
     * Returns the document for an attachment id, or null when the attachment has no path or is not
     * a .vdx, .vsd or .vsdx file; other failures are rethrown wrapped in AppException.
     */
    public VisioDocument fetchVisioDocument(String pointId) {
        try {
            String destPath = PathFileHelper.getApplicationWritablePath(AppContext.getCurrentAppId(), true, "temp");
            // The cache file is named from the temp path plus "_", the id and ".bin".
            String streamFile = destPath + "_" + pointId + ".bin";
            // Caching is used only when the resolved cache file stays in the prefix's directory
            // and keeps its name prefix, so an id whose separators move the file elsewhere
            // disables caching.
            boolean cacheable = isStreamFileOf(destPath + "_", streamFile);
            if (cacheable && FileUtil.checkExist(streamFile)) {
                try {
                    try (ObjectInputStream ois = new ObjectInputStream(
                            Files.newInputStream(Paths.get(streamFile),
                                    StandardOpenOption.CREATE))) {
                        return (VisioDocument) ois.readObject();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("反序列化文件出错");
                }
            }
            MobileString arg = new MobileString(pointId);
            MobileString result = null;
            try {
                // Asks the attachment provider for the file path stored under this id; a failure
                // here is logged and treated like a missing path.
                result = AttachHelper.getAttachProvide(null, null).getAttachPath(arg.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (result == null || StringUtils.isBlank(result.getData())) {
                return null;
            }

            String fileName = PathFileHelper.getApplicationWritablePath(AppContext.getCurrentAppId(), true);
            // The stored path uses "/", which is converted to the platform separator before it is
            // appended to the app's writable root.
            fileName += result.getData().replace("/", File.separator);
            if (!isVisioFile(fileName)) {
                return null;
            }
            VisioDocument doc = converToVisioDocument(fileName);
            // Re-checks existence so that a cache file written meanwhile is not replaced.
            if (doc != null && cacheable && !FileUtil.checkExist(streamFile)) {
                lockObj.lock();
                try {
                    // CREATE_NEW makes the open fail if the file already exists; that failure is
                    // logged and the freshly converted document is still returned.
                    try (ObjectOutputStream oos = new ObjectOutputStream(
                            Files.newOutputStream(Paths.get(streamFile),
                                    StandardOpenOption.CREATE_NEW))) {
                        oos.writeObject(doc);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("序列化文件出错");
                } finally {
                    lockObj.unlock();
                }
            }
            return doc;
        } catch (Exception e) {
            throw new AppException(e);
        }
    }

    /**
     * True when file normalizes into the same directory as prefix and its name starts with
     * prefix's name: with prefix "/data/temp_", "/data/temp_42.bin" matches, while
     * "/data/temp_a/../../x.bin" normalizes to "/x.bin" and does not.
     */
    private static boolean isStreamFileOf(String prefix, String file) {
        Path prefixPath = Paths.get(prefix).toAbsolutePath().normalize();
        Path target = Paths.get(file).toAbsolutePath().normalize();
        Path dir = prefixPath.getParent();
        if (dir == null || !dir.equals(target.getParent()) || target.getFileName() == null) {
            return false;
        }
        Path prefixName = prefixPath.getFileName();
        return prefixName == null || target.getFileName().toString().startsWith(prefixName.toString());
    }

    /**
     * Builds the document in three passes: the colour table, then masters into masterHelper, then
     * pages; masters must come first because readShape looks master shapes up there.
     */
    private synchronized VisioDocument converToVisioDocument(String pathFileName) throws Exception {
        // Drops the masters of the previous file, since they are keyed only by master ID and would
        // otherwise mix across documents.
        this.masterHelper.clear();
        Diagram diagram = new Diagram(pathFileName);

        VisioDocument doc = new VisioDocument();
        doc.setMapColors(new HashMap<>());
        for (Object temp : diagram.getColors()) {
            ColorEntry color = (ColorEntry) temp;
            // Maps a colour index to "#" plus hex RGB: the ARGB int is printed in hex and its
            // first two digits, the alpha, are cut, so 0xFF336699 gives "ff336699" and then
            // "#336699".
            doc.getMapColors().put(color.getIX(), "#" + String.format("%02x", color.getColor().toArgb()).substring(2));
        }
        for (Object temp : diagram.getMasters()) {
            Master master = (Master) temp;
            HashMap<Long, VisioShape> shapeDic = new HashMap<Long, VisioShape>();
            // Each master gets its own map from shape ID to converted shape, which readShape fills
            // as it recurses.
            this.masterHelper.put(master.getID(), shapeDic);

            for (Object temp1 : master.getShapes()) {
                Shape shape = (Shape) temp1;
                VisioShape sh = new VisioShape();
                readShape(shape, sh, shapeDic);
            }
        }
        for (Object temp : diagram.getPages()) {
            Page page = (Page) temp;
            VisioPage pg = new VisioPage();
            if (doc.getPages() == null)
                doc.setPages(new ArrayList<>());
            doc.getPages().add(pg);
            readPage(page, pg);
        }
        return doc;
    }

    /**
     * Maps a master ID to a map from master shape ID to converted shape; it is filled during
     * conversion and read by readShape for inheritance.
     */
    Map<Integer, Map<Long, VisioShape>> masterHelper = new HashMap<Integer, Map<Long, VisioShape>>();

    /**
     * Copies one Aspose shape into sh and recurses into its children; when dic is given, each
     * shape met is registered there by ID, and the first one wins for a repeated ID. Page shapes
     * pass null, so only master shapes are registered.
     */
    private void readShape(Shape shape, VisioShape sh, Map<Long, VisioShape> dic) {
        if (dic != null && !dic.containsKey(shape.getID())) {
            dic.put(shape.getID(), sh);
        }
        sh.setId(shape.getID() + "");
        VisioShape masterShape = null;
        // A master copy is used only when both the master and its shape were read into
        // masterHelper earlier; otherwise the fallbacks below use plain defaults.
        if (shape.getMaster() != null && masterHelper.containsKey(shape.getMaster().getID()) && masterHelper.get(shape.getMaster().getID()).containsKey(shape.getMasterShape().getID())) {
            masterShape = masterHelper.get(shape.getMaster().getID()).get(shape.getMasterShape().getID());
        }
        sh.setFlag("ShapeType", shape.getType() + "");

        // Sets a provisional DrawLine of "0" for line style ID 1 or 2 or for shape type 3, and "1"
        // otherwise; it is replaced after the line section below, where it only serves as the
        // fallback.
        sh.setFlag("DrawLine", (shape.getLineStyle() != null && (shape.getLineStyle().getID() == 1 || shape.getLineStyle().getID() == 2)) ? "0" : "1");
        if (shape.getType() == 3)
            sh.setFlag("DrawLine", "0");

        if (shape.getXForm() != null) {
            // Each unset transform value falls back to the master's value, else to 0; the angle
            // has no master fallback.
            sh.setPinX(getDouble(shape.getXForm().getPinX(), masterShape != null ? masterShape.getPinX() : 0));
            sh.setPinY(getDouble(shape.getXForm().getPinY(), masterShape != null ? masterShape.getPinY() : 0));
            sh.setWidth(getDouble(shape.getXForm().getWidth(), masterShape != null ? masterShape.getWidth() : 0));
            sh.setHeight(getDouble(shape.getXForm().getHeight(), masterShape != null ? masterShape.getHeight() : 0));
            sh.setLocPinX(getDouble(shape.getXForm().getLocPinX(), masterShape != null ? masterShape.getLocPinX() : 0));
            sh.setLocPinY(getDouble(shape.getXForm().getLocPinY(), masterShape != null ? masterShape.getLocPinY() : 0));
            sh.setAngle(getDouble(shape.getXForm().getAngle(), 0));
            sh.setFlag("FlipX", shape.getXForm().getFlipX().getValue() == 2 ? "1" : "0");
            sh.setFlag("FlipY", shape.getXForm().getFlipY().getValue() == 2 ? "1" : "0");

            // The text box defaults to the shape's local pin and size, and the text transform
            // below overrides these.
            sh.setTxtPinX(sh.getLocPinX());
            sh.setTxtPinY(sh.getLocPinY());
            sh.setTxtLocPinX(sh.getLocPinX());
            sh.setTxtLocPinY(sh.getLocPinY());
            sh.setTxtWidth(sh.getWidth());
            sh.setTxtHeight(sh.getHeight());
        }
        if (shape.getTextXForm() != null) {
            // Unset text transform values prefer the master's value, then the defaults set above.
            sh.setTxtPinX(getDouble(shape.getTextXForm().getTxtPinX(), masterShape != null ? masterShape.getTxtPinX() : sh.getTxtPinX()));
            sh.setTxtPinY(getDouble(shape.getTextXForm().getTxtPinY(), masterShape != null ? masterShape.getTxtPinY() : sh.getTxtPinY()));
            sh.setTxtLocPinX(getDouble(shape.getTextXForm().getTxtLocPinX(), masterShape != null ? masterShape.getTxtLocPinX() : sh.getTxtLocPinX()));
            sh.setTxtLocPinY(getDouble(shape.getTextXForm().getTxtLocPinY(), masterShape != null ? masterShape.getTxtLocPinY() : sh.getTxtLocPinY()));
            sh.setTxtWidth(getDouble(shape.getTextXForm().getTxtWidth(), masterShape != null ? masterShape.getTxtWidth() : sh.getTxtWidth()));
            sh.setTxtHeight(getDouble(shape.getTextXForm().getTxtHeight(), masterShape != null ? masterShape.getTxtHeight() : sh.getTxtHeight()));
            sh.setTxtAngle(getDouble(shape.getTextXForm().getTxtAngle(), masterShape != null ? masterShape.getTxtAngle() : sh.getTxtAngle()));
        }

        // Only the first character run supplies text size and colour.
        if (shape.getChars().getCount() > 0) {
            sh.setTxtSize(getDouble(shape.getChars().get(0).getSize(), 0));
            sh.setTxtColor(shape.getChars().get(0).getColor().getValue());
        }
        // The label is the first Txt run's text; later runs are ignored because an existing label
        // is kept.
        for (Object txt : shape.getText().getValue()) {
            if (txt instanceof Txt) {
                sh.setLabel(sh.getLabel() != null ? sh.getLabel() : ((Txt) txt).getText() + "");
            }
        }
        // Integer.MIN_VALUE is read as no alignment, which leaves the model's default in place.
        if (shape.getTextBlock().getVerticalAlign().getValue() != Integer.MIN_VALUE) {
            sh.setTextAlignV(shape.getTextBlock().getVerticalAlign().getValue());
        }
        // Text direction value 1 turns the text a further −π/2 radians on top of its angle.
        if (shape.getTextBlock().getTextDirection().getValue() == 1) {
            sh.setTxtAngle(sh.getTxtAngle() + (-Math.PI / 2));
        }
        if (shape.getParas().getCount() > 0 && shape.getParas().get(0).getHorzAlign().getValue() != Integer.MIN_VALUE) {
            sh.setTextAlignH(shape.getParas().get(0).getHorzAlign().getValue());
        }
        if (shape.getProps().getCount() > 0) {
            sh.setFlag("HasProp", "1");
        }

        // LinePattern decides DrawLine; when it is unset, the fallback is getNeedDrawLine(), read
        // after the provisional flag above was set.
        sh.setFlag("DrawLine", getInt(shape.getLine().getLinePattern(), sh.getNeedDrawLine() ? 1 : 0) + "");

        sh.setLineWeight(getDouble(shape.getLine().getLineWeight(), sh.getLineWeight()));
        sh.setLineColor(shape.getLine().getLineColor().getValue());
        // Fill colours take the master's value first and are then overridden by the shape's own
        // non-blank value, so the shape's value wins whenever it has one.
        if (masterShape != null && StringUtils.isNotBlank(masterShape.getFillForegnd())) {
            sh.setFillForegnd(masterShape.getFillForegnd());
        }
        if (StringUtils.isNotBlank(shape.getFill().getFillForegnd().getValue())) {
            sh.setFillForegnd(shape.getFill().getFillForegnd().getValue());
        }
        if (masterShape != null && StringUtils.isNotBlank(masterShape.getFillBkgnd())) {
            sh.setFillBkgnd(masterShape.getFillBkgnd());
        }
        if (StringUtils.isNotBlank(shape.getFill().getFillBkgnd().getValue())) {
            sh.setFillBkgnd(shape.getFill().getFillBkgnd().getValue());
        }
        sh.setFillPattern(getInt(shape.getFill().getFillPattern(), -1));

        // Layer handling needs a page, so master shapes, which have none, skip it; children get
        // their parent's page before recursing.
        if (StringUtils.isNotBlank(shape.getLayerMem().getLayerMember().getValue()) && sh.getPage() != null && sh.getPage().getMapLayers() != null) {
            boolean show = true;
            // LayerMember lists layer indexes separated by ";"; a non-numeric entry makes parseInt
            // throw, and fetchVisioDocument wraps that in AppException.
            String[] ids = shape.getLayerMem().getLayerMember().getValue().split(";");
            // Unknown indexes are ignored. The first visible known layer sets the line colour and
            // ends the scan, and a hidden layer met before it marks the shape Invisible, so "1;3"
            // with layer 1 hidden and layer 3 visible gives layer 3's colour and Invisible.
            for (String s : ids) {
                int id = Integer.parseInt(s);
                if (sh.getPage().getMapLayers().containsKey(id)) {
                    VisioLayer ly = sh.getPage().getMapLayers().get(id);
                    if (ly.isVisible()) {
                        sh.setLineColor(ly.getColor());
                        break;
                    } else
                        show = false;
                }
            }
            if (!show) {
                sh.setFlag("Invisible", "1");
            }
        }
        sh.setGeos(new ArrayList<VisioShapeGeom>());
        for (Object temp2 : shape.getGeoms()) {
            Geom geom = (Geom) temp2;
            VisioShapeGeom ge = new VisioShapeGeom();
            ge.setItems(new ArrayList<VisioShapeGeoItem>());
            sh.getGeos().add(ge);

            // Geometry booleans become "1" when the cell value is 2 and "0" otherwise.
            ge.setFlag("NoFill", geom.getNoFill().getValue() == 2 ? "1" : "0");
            ge.setFlag("NoLine", geom.getNoLine().getValue() == 2 ? "1" : "0");
            ge.setFlag("NoShow", geom.getNoShow().getValue() == 2 ? "1" : "0");
            for (Object temp : geom.getCoordinateCol()) {
                Coordinate coor = (Coordinate) temp;
                // Coordinates whose Del equals 2 are left out.
                if (coor.getDel() == 2)
                    continue;

                VisioShapeGeoItem geoItem = new VisioShapeGeoItem();
                if ((Object) coor instanceof MoveTo) {
                    MoveTo co = (MoveTo) (Object) coor;
                    ge.getItems().add(geoItem);
                    geoItem.setFlag("MoveTo", null);
                    geoItem.setX(this.getDouble(co.getX(), 0));
                    geoItem.setY(this.getDouble(co.getY(), 0));
                } else if ((Object) coor instanceof LineTo) {
                    // A LineTo that opens a path gets a MoveTo with the item's default coordinates
                    // inserted first, so every path starts with a MoveTo.
                    if (ge.getItems().size() == 0) {
                        VisioShapeGeoItem first = new VisioShapeGeoItem();
                        ge.getItems().add(first);
                        first.setFlag("MoveTo", null);
                    }
                    LineTo co = (LineTo) (Object) coor;
                    ge.getItems().add(geoItem);
                    geoItem.setFlag("LineTo", null);
                    geoItem.setX(this.getDouble(co.getX(), 0));
                    geoItem.setY(this.getDouble(co.getY(), 0));
                } else if ((Object) coor instanceof EllipticalArcTo) {
                    EllipticalArcTo co = (EllipticalArcTo) (Object) coor;
                    ge.getItems().add(geoItem);
                    geoItem.setFlag("EllipticalArcTo", null);
                    geoItem.setX(this.getDouble(co.getX(), 0));
                    geoItem.setY(this.getDouble(co.getY(), 0));
                    geoItem.setA(this.getDouble(co.getA(), 0));
                    geoItem.setB(this.getDouble(co.getB(), 0));
                    geoItem.setC(this.getDouble(co.getC(), 0));
                    geoItem.setD(this.getDouble(co.getD(), 0));
                } else if ((Object) coor instanceof ArcTo) {
                    ArcTo co = (ArcTo) (Object) coor;
                    ge.getItems().add(geoItem);
                    geoItem.setFlag("ArcTo", null);
                    geoItem.setX(this.getDouble(co.getX(), 0));
                    geoItem.setY(this.getDouble(co.getY(), 0));
                    geoItem.setA(this.getDouble(co.getA(), 0));
                } else if ((Object) coor instanceof PolylineTo) {
                    PolylineTo co = (PolylineTo) (Object) coor;
                    ge.getItems().add(geoItem);
                    geoItem.setFlag("PolylineTo", null);
                    geoItem.setX(this.getDouble(co.getX(), 0));
                    geoItem.setY(this.getDouble(co.getY(), 0));
                    // Keeps the A cell's formula text when it starts with "POLYLINE" and the plain
                    // A value otherwise.
                    if (co.getA().getUfe().getF() != null && co.getA().getUfe().getF().startsWith("POLYLINE")) {
                        geoItem.setAA(co.getA().getUfe().getF());
                    } else
                        geoItem.setAA(co.getA().getValue());
                } else if ((Object) coor instanceof Ellipse) {
                    Ellipse co = (Ellipse) (Object) coor;
                    ge.getItems().add(geoItem);
                    geoItem.setFlag("Ellipse", null);
                    geoItem.setX(this.getDouble(co.getX(), 0));
                    geoItem.setY(this.getDouble(co.getY(), 0));
                    geoItem.setA(this.getDouble(co.getA(), 0));
                    geoItem.setB(this.getDouble(co.getB(), 0));
                    geoItem.setC(this.getDouble(co.getC(), 0));
                    geoItem.setD(this.getDouble(co.getD(), 0));
                }
            }
        }
        // Children are read after this shape's own data so that each child gets the page already
        // set here.
        sh.setShapes(new ArrayList<VisioShape>());
        for (Object temp3 : shape.getShapes()) {
            Shape child = (Shape) temp3;
            VisioShape cld = new VisioShape();
            cld.setPage(sh.getPage());
            sh.getShapes().add(cld);
            readShape(child, cld, dic);
        }
        // shapes without own geometry inherit it from their master
        if ((sh.getShapes() == null || sh.getShapes().size() == 0) && (sh.getGeos() == null || sh.getGeos().size() == 0) && masterShape != null) {
            sh.setShapes(masterShape.getShapes());
            sh.setGeos(masterShape.getGeos());
            // The master's label is used only when the shape has no label of its own.
            if (StringUtils.isBlank(sh.getLabel())) {
                sh.setLabel(masterShape.getLabel());
            }
        }
    }

    /**
     * Fills the page properties, then the layers, then the shapes; layers must be in mapLayers
     * before any shape is read, because readShape resolves layer membership from the page.
     */
    private void readPage(Page page, VisioPage pg) {
        pg.setPageID(String.valueOf(page.getID()));
        // Falls back to the universal name when the local name is blank.
        pg.setPageName(StringUtils.isNotBlank(page.getName()) ? page.getName() : page.getNameU());
        // The page counts as a background page when the value is 2.
        pg.setBackground(page.getBackground() == 2);
        if (page.getBackPage() != null)
            pg.setBackPage(String.valueOf(page.getBackPage().getID()));
        pg.setPageWidht(getDouble(page.getPageSheet().getPageProps().getPageWidth(), 0));
        pg.setPageHeight(getDouble(page.getPageSheet().getPageProps().getPageHeight(), 0));
        pg.setPageScale(getDouble(page.getPageSheet().getPageProps().getPageScale(), 0));
        pg.setDrawingScale(getDouble(page.getPageSheet().getPageProps().getDrawingScale(), 0));

        pg.setMapLayers(new HashMap<>());
        for (Object temp : page.getPageSheet().getLayers()) {
            Layer layer = (Layer) temp;
            // Layers with blank names are not registered, so shapes that list them treat the index
            // as unknown.
            if (StringUtils.isBlank(layer.getName().getValue()))
                continue;
            VisioLayer visioLayer = new VisioLayer();
            // A layer is visible only when Visible is 2 and Del is not 2; it is keyed by IX, the
            // same integer that LayerMember entries are parsed into.
            visioLayer.setVisible(layer.getVisible().getValue() == 2 && layer.getDel() != 2);
            visioLayer.setColor(layer.getColor().getValue());
            pg.getMapLayers().put(layer.getIX(), visioLayer);
        }

        pg.setShapes(new ArrayList<VisioShape>());
        for (Object temp2 : page.getShapes()) {
            Shape shape = (Shape) temp2;
            VisioShape sh = new VisioShape();
            sh.setPage(pg);
            pg.getShapes().add(sh);
            // Passing null for dic keeps page shapes out of the master registry.
            readShape(shape, sh, null);
        }
    }

    /**
     * -Double.MAX_VALUE marks an unset cell here, and such cells yield def, so an unset PinX with
     * def 0 gives 0.
     */
    double getDouble(DoubleValue dv, double def) {
        if (dv.getValue() == -Double.MAX_VALUE) {
            return def;
        }
        return dv.getValue();
    }

    /**
     * Uses the same scheme for integers, with -Integer.MAX_VALUE as the unset marker.
     */
    int getInt(IntValue dv, int def) {
        if (dv.getValue() == -Integer.MAX_VALUE) {
            return def;
        }
        return dv.getValue();
    }

    /**
     * Returns all SYS_VisioAppearance rows for the point as a SelectResult whose total count is
     * the row count, or an empty result when the table does not exist.
     */
    public SelectResult fetchVisioAppearance(String pointid) {
        IDB db = DBService.createDB(null);
        if (!db.hasTable("SYS_VisioAppearance")) {
            return new SelectResult();
        }
        // pointid is bound as a named parameter rather than concatenated into the SQL.
        String sql = "select * from SYS_VisioAppearance where pointid=:pointid";
        Map param = new HashMap();
        param.put("pointid", pointid);
        List<Map<String, Object>> maps = db.selectMaps(sql, param);
        SelectResult result = new SelectResult();
        result.setResult(maps);
        result.setTotalCount((maps == null ? 0 : maps.size()));
        return result;
    }
}

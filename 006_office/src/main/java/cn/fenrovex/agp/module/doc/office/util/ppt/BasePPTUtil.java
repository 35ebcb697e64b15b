/*
 * Turns PowerPoint files into one JPEG image per slide on disk and serves them back as PPTXPage
 * objects or as a simple HTML slide viewer. convert picks the .pptx or the legacy parser, renders
 * each slide to rootPath/<uuid>/sliders/<n>.jpg, then calls drawIndex to append the uuid and
 * original file name to a JSON index file named "head" under rootPath. read lists a uuid's images
 * in slide order and looks up the original name in that index; readByName first maps a name to its
 * uuid. convertToHtml takes such a slide list and emits a script array of image paths plus an img
 * tag with previous/next buttons. rootPath is static and shared by all instances.
 */
package cn.fenrovex.agp.module.doc.office.util.ppt;

import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;
import cn.fenrovex.agp.service.model.doc.FileResult;
import cn.fenrovex.agp.service.model.doc.PPTXPage;
import cn.fenrovex.agp.service.model.doc.PPTXSlide;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;

import javax.imageio.ImageIO;

import org.apache.poi.hslf.usermodel.HSLFSlide;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFBackground;
import org.apache.poi.xslf.usermodel.XSLFGraphicFrame;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTable;

public abstract class BasePPTUtil {

    protected Logger log = LoggerFactory.getLogger(getClass());
    private static String rootPath;
    private static String IMAGE_SERVER;

    static {
        // Missing configuration gives an empty root, so paths start with the bare file separator.
        rootPath = ConfigManager.getProperty("upload.rootPath");
        if (rootPath == null) {
            rootPath = "";
        }
        IMAGE_SERVER = ConfigManager.getProperty("file.server");
        if (IMAGE_SERVER == null) {
            IMAGE_SERVER = "";
        }
    }

    public static String getRootPath() {
        return rootPath;
    }

    /**
     * Because rootPath is static, this changes where every instance writes and reads both slide
     * images and the index.
     */
    public static void setRootPath(String rootPath) {
        BasePPTUtil.rootPath = rootPath;
    }

    public static BasePPTUtil getPPTUtil() {
        // Returns the BasePPTUtil bean that ContextManager holds, which here is the PPTUtil
        // service subclass.
        return ContextManager.find(BasePPTUtil.class);
    }

    private static final String PPTX_SLIDERS_DIR = "sliders" + File.separator;
    private static final String PPTX_TAIL = ".pptx";
    private static final String INDEX_NAME = "head";


    /**
     * The script must come first, because the body's buttons call the before() and next()
     * functions it defines.
     */
    public String convertToHtml(String outputPath, Function<String, String> getImageUrl, List<PPTXSlide> pptxSlideList) {
        StringBuilder result = new StringBuilder();
        result.append(createJavaScript(outputPath, getImageUrl, pptxSlideList))
                .append(createBody(outputPath, getImageUrl, pptxSlideList));
        return result.toString();
    }

    private String getSlideRelativePath(String workspace, String path) {
        // Removes every occurrence of the workspace text and prefixes "./": workspace "/data/u/"
        // with path "/data/u/1.jpg" gives "./1.jpg".
        return "./" + path.replace(workspace, "");
    }


    private String createJavaScript(String outputPath, Function<String, String> getImageUrl, List<PPTXSlide> pptxSlideList) {
        StringBuffer stringBuffer = new StringBuffer("<script type=\"text/javascript\">\n" +
                "\tvar jpgs = [");
        for (PPTXSlide slide : pptxSlideList) {
            // Both the output directory and each slide location pass through getImageUrl, so the
            // relative path is computed in the same URL space.
            String imgs = getSlideRelativePath(getImageUrl.apply(outputPath), getImageUrl.apply(slide.getUrl().toString()));
            stringBuffer.append("'").append(imgs).append("'").append(",");
        }
        if (pptxSlideList.size() > 0) {
            // Drops the trailing comma after the last entry; an empty list leaves "var jpgs =
            // [];".
            stringBuffer.setLength(stringBuffer.length() - 1);
        }
        // before() and next() clamp current to the range 0 to jpgs.length - 1, so pressing past
        // either end keeps showing the first or last slide.
        return stringBuffer.append("];\n" +
                "\tvar current = 0;\n" +
                "\n" +
                "\tfunction before(){\n" +
                "\t\tvar pre = current - 1;\n" +
                "\t\tif(pre < 0){\n" +
                "\t\t\tpre = 0;\n" +
                "\t\t}\n" +
                "\t\tcurrent = pre;\n" +
                "        document.getElementById('slider').setAttribute('src',jpgs[pre]);\n" +
                "\t}\n" +
                "\n" +
                "\tfunction next(){\n" +
                "\t\tvar after = current + 1;\n" +
                "\t\tif(after >= jpgs.length){\n" +
                "\t\t\tafter = jpgs.length - 1;\n" +
                "\t\t}\n" +
                "\t\tcurrent = after;\n" +
                "        document.getElementById('slider').setAttribute('src',jpgs[after]);\n" +
                "\t}\n" +
                "</script>").toString();
    }


    private String createBody(String outputPath, Function<String, String> getImageUrl, List<PPTXSlide> pptxSlideList) {
        StringBuilder stringBuilder = new StringBuilder("<head>\n" +
                "\t<META http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n" +
                "</head>\n" +
                "\t<body>\n" +
                "\t\t<img id='slider' src='");
        // The img starts on the first slide; with no slides its src stays empty.
        if (pptxSlideList.size() > 0) {
            String imgs = getSlideRelativePath(getImageUrl.apply(outputPath), getImageUrl.apply(pptxSlideList.get(0).getUrl().toString()));
            stringBuilder.append(imgs);
        }
        return stringBuilder.append("' style='width:1200px;height:830px;vertical-align:text-bottom;'>\n" +
                "\t\t<button onclick=\"before()\">上一页</button> <button onclick=\"next()\">下一页</button>\n" +
                "\t</body>\n" +
                "</html>").toString();
    }

    public PPTXPage read(final String uuid) throws IOException {
        String sliderRootPath = rootPath + File.separator + uuid + File.separator + PPTX_SLIDERS_DIR;
        File slidersRoot = new File(sliderRootPath);
        // Comparing canonical paths resolves ".." and links, so a uuid such as "../x" that points
        // outside rootPath is rejected before anything is read.
        if (!isInsideRoot(slidersRoot)) {
            throw new IOException("Invalid uuid: " + uuid);
        }
        String originFileName = "unknown";
        List<PPTXSlide> slides = new ArrayList<>();
        List<FileResult> relations = readIndex();
        for (FileResult relation : relations) {
            // If the uuid is not in the index, the name stays "unknown" but the slides are still
            // listed.
            if (uuid.equals(relation.getUuid())) {
                originFileName = relation.getFileName();
                break;
            }
        }
        // listFiles returns null when the directory does not exist; that surfaces as
        // NullPointerException. Files are ordered by slide number.
        File[] files = Objects.requireNonNull(slidersRoot.listFiles());
        // A plain name sort would put "10.jpg" before "2.jpg"; sorting by the number before the
        // first dot gives 1, 2, 10, and the name breaks ties.
        Arrays.sort(files, Comparator.comparingInt(BasePPTUtil::slideNumber).thenComparing(File::getName));
        for (File file : files) {
            slides.add(new PPTXSlide(file.toURI().toURL()));
        }
        return new PPTXPage(originFileName, uuid, slides);
    }

    private static boolean isInsideRoot(File target) throws IOException {
        File base = new File(rootPath + File.separator).getCanonicalFile();
        // Path.startsWith compares whole path components, not raw characters.
        return target.getCanonicalFile().toPath().startsWith(base.toPath());
    }

    private static int slideNumber(File file) {
        String name = file.getName();
        int dot = name.indexOf('.');
        try {
            return Integer.parseInt(dot < 0 ? name : name.substring(0, dot));
        } catch (NumberFormatException e) {
            // Names that do not start with a number sort after every numbered slide.
            return Integer.MAX_VALUE;
        }
    }

    public PPTXPage readByName(String name) throws IOException {
        List<FileResult> relations = readIndex();
        String uuid = "unknown";
        for (FileResult relation : relations) {
            // The first matching entry wins; converting the same file twice adds a second entry
            // under a new uuid, and that entry is never picked here.
            if (relation.getFileName().equals(name)) {
                uuid = relation.getUuid();
                break;
            }
        }

        // With no match, read is called with "unknown", whose sliders directory normally does not
        // exist, so the call ends in NullPointerException.
        return read(uuid);
    }

    public PPTXPage convert(final String fileName, final InputStream inputStream) throws IOException {
        // The match is case-sensitive, and any name not ending in ".pptx" is handed to the legacy
        // parser.
        if (fileName.endsWith(PPTX_TAIL)) {
            return convert2007(fileName, inputStream);
        } else {
            return convert2003(fileName, inputStream);
        }
    }

    private PPTXPage convert2003(String fileName, InputStream inputStream) throws IOException {
        HSLFSlideShow slideShow = new HSLFSlideShow(inputStream);
        List<HSLFSlide> slides = slideShow.getSlides();
        Dimension pageSize = slideShow.getPageSize();
        List<PPTXSlide> pptxSlides = new ArrayList<>();

        // A fresh uuid on every call keeps each conversion's images in its own directory.
        String uuid = UUID.randomUUID().toString();
        final String outputPath = rootPath + File.separator + uuid + File.separator + PPTX_SLIDERS_DIR;
        File root = new File(outputPath);
        if (!root.exists()) {
            root.mkdirs();
        }

        for (int i = 0; i < slides.size(); i++) {
            HSLFSlide slide = slides.get(i);
            // Slides are saved as 1.jpg, 2.jpg and so on, which is the numbering read's sort
            // relies on.
            String image = outputPath + (i + 1) + ".jpg";
            File file = new File(image);
            try (OutputStream out = new FileOutputStream(file)) {
                // The image uses the slide show's page size and has no alpha channel, matching the
                // JPEG output.
                BufferedImage img = new BufferedImage((int) pageSize.getWidth(), (int) pageSize.getHeight(), BufferedImage.TYPE_INT_RGB);
                Graphics2D graphics = (Graphics2D) img.getGraphics();
                slide.draw(graphics);
                ImageIO.write(img, "jpg", out);
            }
            pptxSlides.add(new PPTXSlide(file.toURI().toURL()));
        }

        PPTXPage result = new PPTXPage(fileName, uuid, pptxSlides);
        // The index is written only after every slide renders; if an exception escapes earlier,
        // the images already written stay on disk but have no index entry.
        drawIndex(result);

        return result;
    }

    private PPTXPage convert2007(final String fileName, final InputStream inputStream) throws IOException {
        XMLSlideShow slideShow = new XMLSlideShow(inputStream);
        List<XSLFSlide> slides = slideShow.getSlides();
        Dimension pageSize = slideShow.getPageSize();
        List<PPTXSlide> pptxSlides = new ArrayList<>();

        String uuid = UUID.randomUUID().toString();
        final String outputPath = rootPath + File.separator + uuid + File.separator + PPTX_SLIDERS_DIR;
        File root = new File(outputPath);
        if (!root.exists()) {
            root.mkdirs();
        }

        for (int i = 0; i < slides.size(); i++) {
            XSLFSlide slide = slides.get(i);
            String image = outputPath + (i + 1) + ".jpg";
            File file = new File(image);
            try (OutputStream out = new FileOutputStream(file)) {
                // Unlike the legacy branch, rendering goes through drawSlide, which paints the
                // background before the shapes.
                drawSlide(slide, pageSize, out);
            }
            pptxSlides.add(new PPTXSlide(file.toURI().toURL()));
        }

        PPTXPage result = new PPTXPage(fileName, uuid, pptxSlides);
        drawIndex(result);

        return result;
    }

    private void drawSlide(XSLFSlide slide, Dimension pageSize, OutputStream out) throws IOException {
        BufferedImage img = new BufferedImage((int) pageSize.getWidth(), (int) pageSize.getHeight(), BufferedImage.TYPE_INT_RGB);
        XSLFBackground background = slide.getBackground();
        Graphics2D graphics = (Graphics2D) img.getGraphics();
        // A new TYPE_INT_RGB image starts black, so the background fill is painted over its anchor
        // before any shape is drawn.
        graphics.setColor(background.getFillColor());
        Rectangle2D anchor = background.getAnchor();
        graphics.fillRect((int) anchor.getX(), (int) anchor.getY(), (int) anchor.getWidth(), (int) anchor.getHeight());
        for (XSLFShape shape : slide.getShapes()) {
            drawShape(shape, graphics);
        }
        ImageIO.write(img, "jpg", out);
    }

    /**
     * The read–append–rewrite of the index is synchronized so that two conversions on the same
     * instance do not drop each other's entries.
     */
    private synchronized void drawIndex(PPTXPage page) throws IOException {
        String indexPath = rootPath + File.separator + INDEX_NAME;
        File head = new File(indexPath);

        List<FileResult> relations = this.readIndex();

        FileResult fileResult = new FileResult();
        fileResult.setUuid(page.getUuid());
        fileResult.setFileName(page.getOriginFileName());
        relations.add(fileResult);

        // The whole list is rewritten as JSON in UTF-8, the charset readIndex reads it back with.
        Files.write(Paths.get(head.toURI()), SerializeFactory.toFullJson(relations).getBytes(StandardCharsets.UTF_8));
    }

    private List<FileResult> readIndex() throws IOException {
        String indexPath = rootPath + File.separator + INDEX_NAME;
        createIndexIfNotExist();
        File head = new File(indexPath);

        // Lines are joined without separators before JSON parsing, and an empty file parses as an
        // empty list.
        String lines = Files
                .readAllLines(Paths.get(head.toURI()))
                .stream()
                .reduce((a, b) -> a + b)
                .orElse("[]");
        return SerializeFactory.parseArray(lines, FileResult.class);
    }

    private void createIndexIfNotExist() throws IOException {
        String indexPath = rootPath + File.separator + INDEX_NAME;
        File head = new File(indexPath);
        if (!head.exists()) {
            head.createNewFile();
            // Seeding the new file with "[]" lets the first readIndex parse it as an empty list.
            Files.write(Paths.get(head.toURI()), "[]".getBytes());
        }

    }

    private void drawShape(XSLFShape shape, Graphics2D graphics) {
        Rectangle2D shapeAnchor = shape.getAnchor();
        // Table and graphic-frame shapes first go through their type handlers; every shape is then
        // drawn into its own anchor.
        if (shape instanceof XSLFTable) {
            XSLFTable table = (XSLFTable) shape;
            processingTables(table, graphics);
        } else if (shape instanceof XSLFGraphicFrame) {
            XSLFGraphicFrame graphicFrame = (XSLFGraphicFrame) shape;
            processingGraphicFrame(graphicFrame, graphics);
        }
        shape.draw(graphics, shapeAnchor);
    }

    /**
     * 处理表格类型
     *
     * @param table
     * @param graphics
     */
    private void processingTables(XSLFTable table, Graphics2D graphics) {
        //TODO: 待实现
    }

    /**
     * 处理组类型（这里面包含图表）
     * 图表需要另外处理
     *
     * @param graphicFrame
     * @param graphics
     */
    private void processingGraphicFrame(XSLFGraphicFrame graphicFrame, Graphics2D graphics) {
        //TODO: 待实现
    }

}

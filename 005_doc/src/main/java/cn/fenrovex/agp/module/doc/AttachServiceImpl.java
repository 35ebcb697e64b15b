/*
 * Implements the attachment service by delegating to three helpers: an attachment provider chosen
 * per call through AttachHelper, the injected AboutDocProvider for saving document items, and
 * SysDocItemUtils for splitting and rebuilding Word files. When the caller asks for compression,
 * fetchAttachImage re-encodes the loaded image bytes at lower quality. docDiff builds two ordered
 * lists of SysDocItem, either from paired left/right texts or from two query results, and passes
 * both to DocDiffHelper.
 */
package cn.fenrovex.agp.module.doc;

import cn.fenrovex.agp.module.doc.attach.AboutDocProvider;
import cn.fenrovex.agp.module.doc.utils.DocDiffHelper;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.data.BeanHelper;
import cn.fenrovex.agp.platform.core.data.MobileBoolean;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.service.core.AttachService;
import cn.fenrovex.agp.service.core.IAttachProvider;
import cn.fenrovex.agp.service.core.util.AttachHelper;
import cn.fenrovex.agp.service.model.datasource.SelectResult;
import cn.fenrovex.agp.service.model.doc.AttachBuildFromDBArgument;
import cn.fenrovex.agp.service.model.doc.AttachDissectArgument;
import cn.fenrovex.agp.service.model.doc.AttachFetchImageArgument;
import cn.fenrovex.agp.service.model.doc.AttachFetchResult;
import cn.fenrovex.agp.service.model.doc.AttachSaveAlterRedItemArgument;
import cn.fenrovex.agp.service.model.doc.DocDiffArgument;
import cn.fenrovex.agp.service.model.doc.SaveSysDocItemHtmlArgument;
import cn.fenrovex.agp.service.model.doc.SaveSysDocItemsArgument;
import cn.fenrovex.agp.service.model.doc.SaveSysImageRemarksArgument;
import cn.fenrovex.agp.service.model.doc.SysAttach;
import cn.fenrovex.agp.service.model.doc.SysDocItem;
import cn.fenrovex.agp.service.model.doc.SysImageRemarks;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.coobird.thumbnailator.Thumbnails;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AttachServiceImpl implements AttachService {
    private static Boolean isUseShareFileServer = null;
    @Autowired
    private AboutDocProvider aboutDocProvider;
    private static final HashSet<String> EXTENSIONS = new HashSet<String>() {
        {
            add("doc");
            add("docx");
            add("xls");
            add("xlsx");
            add("ppt");
            add("pptx");
            add("txt");
        }
    };

    /**
     * The thumbnail and remark methods pass null for both values, so AttachHelper picks the
     * provider for them.
     */
    private IAttachProvider getProvide(String refId, String attachType) {
        return AttachHelper.getAttachProvide(refId, attachType);
    }

    @Override
    public SysAttach fetchAttachThumbnail(String pointId) {
        IAttachProvider provider = this.getProvide(null, null);
        return provider.loadAttachThumbnail(pointId);
    }

    @Override
    public AttachFetchResult fetchAttachImage(AttachFetchImageArgument arg) {
        IAttachProvider pro = this.getProvide(arg.getRefId(), arg.getAttachType());
        AttachFetchResult ret = pro.loadAttachImage(arg);
        // Compression runs only when the provider returned data and the caller set the compress
        // flag; otherwise the result goes back untouched, and it may be null.
        if (ret != null && ret.getData() != null && arg.isCompress()) {
            try {
                ByteArrayInputStream in = new ByteArrayInputStream(ret.getData());
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try {
                        BufferedImage image = ImageIO.read(in);
                        // scale(1) keeps the pixel size and only the encoding quality drops to
                        // 0.5; when the provider gave no extension type, JPEG is used.
                        Thumbnails.of(image).outputFormat(ret.getExttype() == null ? "JPEG" : ret.getExttype()).scale(1).outputQuality(0.5f).toOutputStream(out);
                        // The same result object is returned with its data replaced by the
                        // re-encoded bytes.
                        ret.setData(out.toByteArray());
                    } finally {
                        if (out != null)
                            out.close();
                    }
                } finally {
                    if (in != null)
                        in.close();
                }
            } catch (Exception ex) {
                // Any failure in decoding or re-encoding is wrapped in AppException, so the caller
                // gets no partly compressed result.
                throw new AppException(ex);
            }
        }
        return ret;
    }

    @Override
    public List<SysImageRemarks> loadImageRemarks(String imageId) {
        IAttachProvider provider = this.getProvide(null, null);
        return provider.loadImageRemarks(imageId);
    }

    @Override
    public MobileBoolean saveImageRemarks(SaveSysImageRemarksArgument argument) {
        IAttachProvider provider = this.getProvide(null, null);
        // Returns true only when the provider reports a count above zero; a count of 0 gives
        // false.
        return new MobileBoolean(provider.saveImageRemarks(argument) > 0);
    }

    @Override
    public Map dissectFile(AttachDissectArgument argument) {
        return SysDocItemUtils.dissectFile(argument);
    }


    @Override
    public Map buildDocFromDb(AttachBuildFromDBArgument arg) {
        return SysDocItemUtils.buildDocFromDb(arg);
    }

    @Override
    public Integer saveAlteRedItem(AttachSaveAlterRedItemArgument arguments) {
        return aboutDocProvider.saveAlteRedItem(arguments);
    }

    @Override
    public Integer saveSysDocItems(SaveSysDocItemsArgument argument) {
        aboutDocProvider.saveSysDocItems(argument);
        // Returns 1 whenever the provider call returns without throwing; the provider's own
        // outcome is not inspected.
        return 1;
    }

    @Override
    public MobileBoolean saveSysDocItemHtml(SaveSysDocItemHtmlArgument argument, Map<String, Object> docs) {
        aboutDocProvider.saveSysDocItemHtml(argument, docs);
        // Returns TRUE whenever the provider call returns without throwing.
        return MobileBoolean.TRUE;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object docDiff(DocDiffArgument argument) {
        List<SysDocItem> from = new ArrayList<>();
        List<SysDocItem> to = new ArrayList<>();
        boolean matched = false;
        // Paired-text mode takes precedence when diffTexts is non-empty; only in this mode is
        // matched passed on as true.
        if (argument.getDiffTexts() != null && argument.getDiffTexts().size() > 0) {
            matched = true;
            // All items on one side share a single fresh doc id, so each side forms one document.
            String sourceId = GeneralUtil.javaUUID();
            String targetId = GeneralUtil.javaUUID();
            for (int i = 0; i < argument.getDiffTexts().size(); i++) {
                String sourceHtml = argument.getDiffTexts().get(i).getLeft();
                String targetHtml = argument.getDiffTexts().get(i).getRight();
                // Each item gets its own id and a 1-based seqOrder from its index, which keeps the
                // sides aligned: three pairs give seqOrder 1, 2, 3 on both sides.
                from.add(SysDocItem.builder().docItemID(GeneralUtil.javaUUID()).docID(sourceId).itemHtml(sourceHtml).seqOrder(i + 1).build());
                to.add(SysDocItem.builder().docItemID(GeneralUtil.javaUUID()).docID(targetId).itemHtml(targetHtml).seqOrder(i + 1).build());
            }
        } else {
            SelectResult sourceItems = argument.getSourceItems();
            SelectResult targetItems = argument.getTargetItems();
            // Each query row is a map that is converted to a SysDocItem; a missing source result
            // leaves from empty.
            if (null != sourceItems && null != sourceItems.getResult())
                for (Object o : sourceItems.getResult())
                    from.add(BeanHelper.mapToEntity((Map) o, SysDocItem.class));
            if (null != targetItems && null != targetItems.getResult())
                for (Object o : targetItems.getResult())
                    to.add(BeanHelper.mapToEntity((Map) o, SysDocItem.class));
            else
                return from;
        }

        return DocDiffHelper.generateDifferences(from, to, matched);
    }
}

package cn.fenrovex.agp.doc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cn.fenrovex.agp.module.doc.office.util.OfficeUtil;
import cn.fenrovex.agp.platform.core.app.PathFileHelper;
import cn.fenrovex.agp.service.model.file.FetchRenderFileArgument;
import cn.fenrovex.agp.service.model.file.FetchRenderFileResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Collections;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Template export as the program wires it: the render is found by file type among the beans and
 * the expressions go through the expression engine.
 */
@SpringBootTest
class TemplateExportJobTest {
    @TempDir
    Path dir;

    @Test
    void wordTemplateExportFillsInputData() throws Exception {
        File template = dir.resolve("letter.docx").toFile();
        try (XWPFDocument doc = new XWPFDocument(); OutputStream out = new FileOutputStream(template)) {
            doc.createParagraph().createRun().setText("Dear $[@@CUSTOMER@@], your order $[@@ORDERNO@@] has shipped.");
            doc.write(out);
        }
        FetchRenderFileArgument arg = new FetchRenderFileArgument();
        arg.setFileType("doc");
        arg.setFileName("letter");
        arg.setProcessId("t1");
        arg.getInputData().put("CUSTOMER", "ACME");
        arg.getInputData().put("ORDERNO", "SO-17");
        FetchRenderFileResult tpl = new FetchRenderFileResult();
        tpl.setFilePath(template.getPath());
        arg.setTempFiles(Collections.singletonList(tpl));

        FetchRenderFileResult result = (FetchRenderFileResult) OfficeUtil.exportTemplateData(arg);
        assertEquals("letter.doc", result.getFileName());
        try (InputStream in = new FileInputStream(PathFileHelper.getApplicationWritablePath("", true) + result.getFilePath());
             XWPFDocument doc = new XWPFDocument(in)) {
            assertEquals("Dear ACME, your order SO-17 has shipped.", doc.getParagraphs().get(0).getText());
        }
        // a template that is not there gives no file
        tpl.setFilePath(dir.resolve("missing.docx").toString());
        assertNull(OfficeUtil.exportTemplateData(arg));
    }
}

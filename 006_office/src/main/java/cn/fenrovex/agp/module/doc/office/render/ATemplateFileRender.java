/*
 * Abstract base for template renderers. A subclass supplies its own context through createContext
 * and writes the rendered document to a stream through render. The static fillResult packs a file
 * on disk into a FetchRenderFileResult, giving its size and the number of 2 MiB packets.
 */
package cn.fenrovex.agp.module.doc.office.render;

import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.service.model.file.FetchRenderFileResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public abstract class ATemplateFileRender {

    /**
     * getClass names the logger after the concrete subclass, not this base class.
     */
    protected Logger log = LoggerFactory.getLogger(getClass());

    public abstract ATemplateFileRenderContext createContext();

    public abstract void render(final ATemplateFileRenderContext context, final OutputStream out);

    /**
     * 将文件内容获取到数据包中
     */
    public static void fillResult(FetchRenderFileResult result, String pathFile, int packNum, boolean needData) {
        //未指定包号时从0开始
        if (packNum < 0) {
            // A negative packet number is treated as the first packet.
            packNum = 0;
        }
        //默认每次接收2M的数据量
        final long PACKET_SIZE = 2*1024*1024;
        // The metadata is reset first, so a missing file reports zeros together with error code 1.
        result.setTotalSize(0L);
        result.setPacketNumber(0);
        result.setTotalCount(0L);
        //以流的形式来填充文件包的数据内容
        File f = new File(pathFile);

        if (!f.exists()) {
            result.setData(new byte[0]);
            result.setErrorCode(1);
            result.setErrorString("指定的文件不存在");
            return;
        }

        result.setTotalSize(f.length());
        result.setPacketNumber(packNum);
        // Packet count is rounded up: a 5,242,880-byte file gives (5242880 + 2097151) / 2097152 =
        // 3, and an empty file gives 0, which sends every packNum to the empty-data branch.
        result.setTotalCount((result.getTotalSize() + PACKET_SIZE - 1) / PACKET_SIZE);

        // Data is read only when the packet number is within the count and needData is true;
        // otherwise only the metadata is filled.
        if (packNum < result.getTotalCount() && needData) {
            long offset = packNum * PACKET_SIZE;
            long preLength = result.getTotalSize() - offset;
            //每次只获取2M的数据量
            if (preLength > PACKET_SIZE)
                preLength = PACKET_SIZE;
            try(FileInputStream in = new FileInputStream(f);
                ByteArrayOutputStream swapStream = new ByteArrayOutputStream()){
                //预获取的可读取字节的大小
                int length = in.available();
                byte[] buff = new byte[length];
                in.read(buff, 0, length);
                swapStream.write(buff);
                result.setData(swapStream.toByteArray());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // The file is removed after a data read, so a later call for the same path reports
                // error code 1.
                f.delete();
            } catch (Exception e) {
            }
        } else {
            result.setData(new byte[0]);
        }
    }

}

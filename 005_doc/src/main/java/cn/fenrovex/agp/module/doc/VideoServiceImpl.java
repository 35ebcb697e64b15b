/*
 * Runs ffmpeg as a child process for each transMedia call and blocks until it exits, turning its
 * exit status into a folder path or null. loadMedia always throws.
 */
package cn.fenrovex.agp.module.doc;

import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.service.core.VideoService;
import cn.fenrovex.agp.service.model.video.LoadMediaArgument;
import cn.fenrovex.agp.service.model.video.LoadMediaResult;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.springframework.stereotype.Service;

/**
 * 视频转码：ffmpeg（须在 PATH 上）把上传的视频转成 HLS（index.m3u8 与其 .ts 分段，H.264/AAC）
 */
@Service
public class VideoServiceImpl implements VideoService {
    private static final Logger log = LoggerFactory.getLogger(VideoServiceImpl.class);

    /**
     * Nothing in the platform loads media.
     */
    @Override
    public LoadMediaResult loadMedia(LoadMediaArgument args) {
        throw new UnsupportedOperationException("loadMedia");
    }

    /**
     * Transcodes the file into the folder "hls" beside it; the folder, or null when ffmpeg fails.
     */
    @Override
    public String transMedia(String mediaId, String filePath) {
        // For example, /data/up/a.mp4 gives /data/up/hls. A second video in the same folder writes
        // into the same hls folder, and because of -y it overwrites the files there.
        File dir = new File(new File(filePath).getAbsoluteFile().getParentFile(), "hls");
        dir.mkdirs();
        try {
            // Segments of about ten seconds are written as index0.ts, index1.ts and so on, and the
            // vod playlist lists all of them once ffmpeg ends.
            Process p = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-i", filePath, "-c:v", "libx264", "-pix_fmt", "yuv420p",
                    "-c:a", "aac", "-f", "hls", "-hls_time", "10", "-hls_playlist_type", "vod",
                    "-hls_segment_filename", new File(dir, "index%d.ts").getPath(), new File(dir, "index.m3u8").getPath())
                    .redirectErrorStream(true).start();
            // Reading all output before waitFor drains the merged output pipe, so ffmpeg cannot
            // block on a full buffer. The text is kept for the error log.
            String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() == 0)
                return dir.getPath();
            log.error("视频转码失败 " + mediaId + ": " + output);
        } catch (Exception e) {
            log.error("视频转码失败 " + mediaId, e);
        }
        return null;
    }
}

/*
 * Creates the image render context, then renders an image template by attaching the output stream
 * to that context and passing it to the renderer chosen for the template file.
 */
package cn.fenrovex.agp.module.doc.office.render.image;

import cn.fenrovex.agp.module.doc.office.render.ATemplateFileRender;
import cn.fenrovex.agp.module.doc.office.render.ATemplateFileRenderContext;

import java.io.OutputStream;

import org.springframework.stereotype.Component;

@Component
public class ImageTemplateFileRender extends ATemplateFileRender{

	@Override
	public ATemplateFileRenderContext createContext() {
		return new ImageTemplateFileRenderContext();
	}

	@Override
	public void render(ATemplateFileRenderContext context, OutputStream writer) {
		// The cast requires an ImageTemplateFileRenderContext, such as one made by createContext.
		ImageTemplateFileRenderContext ctx = (ImageTemplateFileRenderContext)context;
		ctx.setWriter(writer);
		ImageRenderer render = ImageRenderer.getImageRenderer(context.getTemplateFile());
		render.render(ctx);
	}

}

/*
 * Renders one engine module as a document element and can draw a diagram of the module's
 * dependencies. load resolves the module object and its settings from the config context, using
 * the id attribute that the inherited load reads. toHtml passes them to a page template shared by
 * all instances. getPictures draws the dependency diagram as a PNG image. Both toHtml and
 * getPictures read the fields that load sets, so load has to run first; the level and prefix come
 * in from outside through the setters.
 */
package com.sysazo.config.core.documents.elements;

import com.sysazo.config.api.hub.EngineModule;
import com.sysazo.config.core.documents.DocumentContext;
import com.sysazo.config.core.documents.DocumentElementType;
import com.sysazo.config.core.documents.DocumentGenerator;
import com.sysazo.config.core.documents.Picture;
import com.sysazo.config.core.documents.SectionAwareElement;
import com.sysazo.config.utils.gsp.GspTemplate;
import com.sysazo.config.core.properties.ModuleConfig;
import com.sysazo.config.core.properties.ModuleSettings;
import com.sysazo.config.core.utils.ModuleConfigUtils;
import com.sysazo.config.core.virtual.ConfigContext;

import groovy.lang.Binding;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.w3c.dom.Node;

public class ModuleElement extends ParameterGroupElement implements
		SectionAwareElement {

	/**
	 * Loaded from module.gsp on the first render and then reused by every instance, because it is
	 * static.
	 */
	private static GspTemplate template;

	/**
	 * A single dash length of 5 gives alternating 5-pixel drawn and blank segments, used to
	 * outline weak dependencies.
	 */
	static final float dash1[] = { 5.0f };
	static final BasicStroke dashed = new BasicStroke(1.0f,
			BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5.0f, dash1, 0.0f);

	private EngineModule module;
	private String prefix;
	private int givenLevel;
	private ModuleSettings moduleSettings;

	public DocumentElementType getType() {
		return DocumentElementType.MODULE;
	}

	public String getName() {
		return module.getName();
	}

	public void load(Node node, String documentId, DocumentContext context)
			throws Exception {
		super.load(node, documentId, context);
		configContext = context.getConfigContext();

		// The module map is keyed by module id, and id is the id attribute parsed by the inherited
		// load; if the map has no entry, module stays null.
		module = (EngineModule) configContext.getModulesBuffer().getModulesMap().get(id);
		moduleSettings = configContext.getModuleSettings(id);
	}

	/**
	 * Renders this element's own module with the level and prefix from the setters and the
	 * document context stored by the inherited load.
	 */
	public void toHtml(StringBuilder stringBuilder, Map<String, Object> tmp)
			throws Exception {
		stringBuilder.append(getModuleHtml(module, getGivenLevel(),
				getPrefix(), configContext, tmp, getContext()));
	}

	/**
	 * Binds the given module, but always this element's moduleSettings, and binds the element
	 * itself as caller so the template can reach its public methods.
	 */
	public String getModuleHtml(EngineModule moduleObject, int level,
			String prefix, ConfigContext configContext,
			Map<String, Object> tmp, DocumentContext context) throws Exception {
		if (template == null) {
			template = DocumentGenerator.loadTemplate("module.gsp");
		}

		Binding binding = new Binding();
		binding.setVariable("module", moduleObject);
		binding.setVariable("moduleSettings", moduleSettings);
		binding.setVariable("caller", this);
		binding.setVariable("level", level);
		binding.setVariable("prefix", prefix);
		binding.setVariable("configContext", configContext);
		binding.setVariable("tmp", tmp);
		binding.setVariable("context", context);

		return template.run(binding);
	}

	/**
	 * Returns an empty set when the module has no dependencies; otherwise it returns a set with
	 * one PNG diagram.
	 */
	public Set<Picture> getPictures() throws Exception {
		Set<Picture> pictures = new HashSet<Picture>();

		List<ModuleConfig.Dependency> dependencies = ModuleConfigUtils
				.loadDependencies(module);

		if (dependencies.size() > 0) {

			// Each dependency adds a 50-pixel row to a 40-pixel margin, so three dependencies give
			// a 400 by 190 image.
			BufferedImage image = new BufferedImage(400,
					40 + dependencies.size() * 50, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2 = image.createGraphics();

			// A new ARGB image starts fully transparent, so it is filled white before anything
			// black is drawn.
			g2.setColor(Color.WHITE);
			g2.fillRect(0, 0, image.getWidth(), image.getHeight());
			g2.setColor(Color.BLACK);

			for (int i = 0; i < dependencies.size(); i++) {
				ModuleConfig.Dependency dependency = dependencies.get(i);

				// Weak dependencies get a dashed box and strong ones a solid box.
				if (!dependency.isStrong()) {
					g2.setStroke(dashed);
				} else {
					g2.setStroke(new BasicStroke());
				}

				// Row i is a box from x 70 to 370 and y 20+50i to 50+50i; for i = 2 that is y 120
				// to 150.
				g2.drawRect(70, 20 + i * 50, 300, 30);

				// Resolves the dependency id through the same module map as load, so the diagram
				// can show the module's name.
				EngineModule dependencyModule = (EngineModule) configContext
						.getModulesBuffer().getModulesMap()
						.get(dependency.getModuleId());
				// The text baseline is 40+50i, 20 pixels below the top of the box.
				g2.drawString(dependencyModule.getName(), 90, i * 50 + 40);

				// The stroke goes back to solid so the arrow is never dashed. A line runs from x
				// 20 to the box's left edge at its middle height (35+50i), and two 5-pixel barbs
				// form the arrowhead.
				g2.setStroke(new BasicStroke());
				int y = 20 + i * 50 + 15;
				int arrowSize = 5;
				g2.drawLine(20, y, 70, y);
				g2.drawLine(70 - arrowSize, y - arrowSize, 70, y);
				g2.drawLine(70 - arrowSize, y + arrowSize, 70, y);
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ImageIO.write(image, "png", baos);
			Picture picture = new Picture(baos.toByteArray());
			// The picture is named after the module id plus ".png".
			picture.setPictureId(id + ".png");
			pictures.add(picture);
		}

		return pictures;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public int getGivenLevel() {
		return givenLevel;
	}

	public void setGivenLevel(int givenLevel) {
		this.givenLevel = givenLevel;
	}

}

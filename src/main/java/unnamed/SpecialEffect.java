/*
 * Wraps a MascotCapsule Effect3D lit by a fixed directional light and keeps its texture or image
 * as the inherited content. It also maps the effect type to a duration. It is built either from a
 * texture name or from an image source, and both routes end in init.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Light;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class SpecialEffect extends Slot {
	public Effect3D effect;

	public int type = 0;
	public SpecialEffect(int kind, String name, int option, int type, int variant) {
		this.initFromName(kind, name, option, type, variant);
	}

	public SpecialEffect(int kind, ImageSource image, int option, int type, int variant) {
		init(kind, image, option, type);
	}

	private void init(int kind, ImageSource img, int option, int type) {

		super.content = img;
		Vector3D direction = new Vector3D(-4096, -4096, 6144);
		Light light = new Light(direction, 4096, 2048);
		// Effect3D's second argument is the shading type: 0 for kind 1 and 1 for any other kind.
		if (kind == 1) {
			this.effect = new Effect3D(light, 0, true, null);
		} else {
			this.effect = new Effect3D(light, 1, true, null);
		}

		this.type = type;
	}

	private void initFromName(int kind, String name, int option, int type, int variant) {
		// With a null name, content is left as it was and passed on to init unchanged.
		if (name != null) {
			super.content = new TextureResource(name);
		
		}
		
		init(kind, super.content, option, type);

	}

	public final int getDuration() {
		int duration = 0;
		// Types 1 to 5 map to 16, 64, 96, 96 and 40; any other type gets 16.
		switch (this.type) {
		case 1:
			duration = 16;
			break;
		case 2:
			duration = 64;
			break;
		case 3:
		case 4:
			duration = 96;
			break;
		case 5:
			duration = 40;
			break;
		default:
			duration = 16;
		}

		return duration;
	}
}

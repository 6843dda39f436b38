// Stand-in for the Paper server API: one property of a game profile, such as its textures.
package com.destroystokyo.paper.profile;

import java.io.Serializable;

public record ProfileProperty(String name, String value) implements Serializable {
}

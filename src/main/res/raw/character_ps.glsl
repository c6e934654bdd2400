// The character (s_diffuse) over its silhouette (s_second), weighted by u_alpha.
#include engine_ps.glsl
uniform sampler2D s_second;
uniform float u_alpha;
void main()
{
	gl_FragColor = mix(texture2D(s_second, v_texcoord_0), texture2D(s_diffuse, v_texcoord_0), u_alpha) * u_draw_color;
}

#include engine_ps.glsl
uniform vec4 u_color;
void main()
{
	gl_FragColor = texture2D(s_diffuse, v_texcoord_0) * u_color * u_draw_color;
}

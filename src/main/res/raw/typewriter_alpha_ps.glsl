#include engine_ps.glsl
uniform vec4 u_color;
void main()
{
	gl_FragColor = vec4(u_color.rgb, u_color.a * texture2D(s_diffuse, v_texcoord_0).a) * u_draw_color;
}

#include engine_ps.glsl
void main()
{
	gl_FragColor = texture2D(s_diffuse, v_texcoord_0) * u_draw_color;
}

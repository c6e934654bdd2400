// Shows the overlay where the threshold map (s_second) reaches u_decay, at strength u_alpha.
#include engine_ps.glsl
uniform sampler2D s_second;
uniform float u_alpha;
uniform float u_decay;
void main()
{
	float shown = step(u_decay, texture2D(s_second, v_texcoord_0).r);
	gl_FragColor = texture2D(s_diffuse, v_texcoord_0) * (shown * u_alpha) * u_draw_color;
}

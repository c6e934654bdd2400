// One glyph of a 16x16 font atlas: the quad (x 0..1, z -0.5..0.5) is scaled by u_scale and moved
// to u_offset; u_uv holds the glyph cell's centre and its width as a fraction of the cell.
attribute vec4 a_position;
attribute vec2 a_texcoord_0;
uniform mat4 u_mtx_modelviewproj;
uniform vec3 u_offset;
uniform vec3 u_scale;
uniform vec3 u_uv;
varying vec2 v_texcoord_0;
void main()
{
	gl_Position = u_mtx_modelviewproj * vec4(a_position.xyz * u_scale + u_offset, 1.0);
	v_texcoord_0 = u_uv.xy + (a_texcoord_0 - 0.5) * vec2(u_uv.z, 1.0) / 16.0;
}

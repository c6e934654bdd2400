// One particle: the quad scaled by u_scale, turned by u_rotation degrees about y, moved to u_offset.
attribute vec4 a_position;
attribute vec2 a_texcoord_0;
uniform mat4 u_mtx_modelviewproj;
uniform vec3 u_offset;
uniform vec3 u_scale;
uniform float u_rotation;
varying vec2 v_texcoord_0;
void main()
{
	float a = radians(u_rotation);
	vec3 p = a_position.xyz * u_scale;
	p = vec3(p.x * cos(a) - p.z * sin(a), p.y, p.x * sin(a) + p.z * cos(a));
	gl_Position = u_mtx_modelviewproj * vec4(p + u_offset, 1.0);
	v_texcoord_0 = a_texcoord_0;
}

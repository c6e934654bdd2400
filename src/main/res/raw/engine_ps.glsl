// Shared by the engine's pixel shaders: the texture coordinate, the diffuse sampler and the
// render context's draw colour.
precision mediump float;
varying vec2 v_texcoord_0;
uniform sampler2D s_diffuse;
uniform vec4 u_draw_color;

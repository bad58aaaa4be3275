package timo.home.soccerKick.utils;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Parsing runs entirely in the constructor; any failure is logged and leaves the output arrays
 * null or partly filled.
 */
public class Model {

	String TAG = "Model";
	// MODEL INFORMATION
	public int vertices;
	public int faceNo;

	public class Material {
		public Material(String name) {
			this.name = name;
		}

		public String name;
		public float[] Kd;
		public float[] Ks;
	}

	// RETURN ARRAYS FOR THE OBJECT
	public float[] positionData;
	public float[] colorData;
	public float[] normalData;
	public float[] textureData;

	// HANDLE FOR LOADING PICTURE
	public int mTextureDataHandle;

	// Store the raw data
	public ArrayList<float[]> vertexCoords;
	public ArrayList<float[]> texels;
	public ArrayList<float[]> normals;
	public ArrayList<int[][]> faces;
	public ArrayList<float[]> faceColours;

	// Constants for the buffers
	private final int mBytesPerFloat = 4;
	private final int mNormalDataSize = 3;
	private final int mPositionDataSize = 3;
	private final int mColorDataSize = 4;
	private final int mTextureCoordinateDataSize = 2;

	// Variables to decode the object file.
	String pathIn;
	String objStrIn;
	AssetManager am;
	HashMap<String, Material> materials;

	/**
	 * A loader class for an object from an OBJ file and the MTL. Outputs to the
	 * positionData, colorData, normalData and textureData arrays.
	 *
	 * @param pathIn Path that contains the .obj and .mtl
	 * @param objStrIn Filename of .obj
	 * @param am AssetManager that will load the file
	 */
	public Model(String pathIn, String objStrIn, AssetManager am) {
		// Initialise arrays
		vertexCoords = new ArrayList<float[]>();
		texels = new ArrayList<float[]>();
		normals = new ArrayList<float[]>();
		faces = new ArrayList<int[][]>();
		faceColours = new ArrayList<float[]>();
		// Save the OBJ file name
		this.pathIn = pathIn;
		this.objStrIn = objStrIn;
		this.am = am;

		// Initialise hash map
		materials = new HashMap<String, Material>();
		// Do object import
		getOBJinfo();
	}

	/**
	 * Passes in a single line and will return a float
	 * array of the line with the first token removed. It assumed space delimited.
	 *
	 * @param line A String with space delimited tokens, first token is 
     * removed and rest are converted to floats.
	 * @return float array return of the number component, or null if a token is not a number.
	 */
	private float[] parseLine(String line) {
		// A run of two spaces yields an empty token, which makes parseFloat throw and the whole
		// line return null.
		String[] split = line.split(" ");
		float[] out = new float[split.length - 1];
		try {
			for (int i = 1; i < split.length; i++) {
				out[i - 1] = Float.parseFloat(split[i]);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return out;
	}

	/**
	 * parseFace will take a line that represents a face with format -
	 * [vertex]/[texel]/[normal]. If not present for text and normals, these are
	 * empty.
	 *
	 * @param line A face line that is of format X/Y/Z where X is vertex, Y is 
     *             texel and Z is normal.
	 * @return returns a 2d integer array of format [type 0/1/2 (v/vt/vn)]
	 * [index in that type]
	 */
	public int[][] parseFace(String line) {
		try {
			// space delimit the line
			String[] split = line.split(" ");

			// Only triangles are held: a face with more than three vertices overflows the index
			// and the catch returns null.
			int[][] out = new int[3][3];
			// splits into v vt and vn
			for (int i = 1; i < split.length; i++) {
				String[] split2 = split[i].split("/");
				for (int j = 0; j < split2.length; j++) {
					// An empty slot, as in "1//3", becomes -1 so a missing texel index can be told
					// apart from index 0.
					if (split2[j].compareTo("") == 0) {
						// handle empty
						out[j][i - 1] = -1;
					} else {
						// handle ok
						out[j][i - 1] = Integer.parseInt(split2[j]) - 1;
					}
				}
			}
			return out;
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * Reads in the mtl file given a file name.
	 * 
	 * @param name Name of the .mtl file.
	 * @return the hash-map of materials with their contents filled in.
	 */
	private HashMap<String, Material> readMtl(String name) {
		HashMap<String, Material> mats = new HashMap<String, Material>();
		Log.d(TAG, "readMtl " + name);
		// open buffered reader to read an MTL file and parse each line.
		try (BufferedReader buf = new BufferedReader(new InputStreamReader(am.open(pathIn
					+ File.separator + name), Charset.forName("UTF-8")))) {
			String line;
			// A Kd or Ks line before any newmtl looks up the empty key, gets no material and
			// throws, so the whole file returns null.
			String currentMat = "";
			while ((line = buf.readLine()) != null) {
				// newmtl - start of a new material
				if (line.indexOf("newmtl") == 0) {
					String[] split = line.split(" ");
					mats.put(split[1], new Material(split[1]));
					currentMat = split[1];
					// Kd - diffuse colour
				} else if (line.indexOf("Kd") == 0) {
					mats.get(currentMat).Kd = parseLine(line);
					// Ks - specular colour
				} else if (line.indexOf("Ks") == 0) {
					mats.get(currentMat).Ks = parseLine(line);
				} else if (line.indexOf("map_Kd") == 0) {
					String[] split = line.split(" ");
					Log.d(TAG, "Found map_Kd " + split[1]);
					// Load texture data here
					mTextureDataHandle = TextureHelper.loadAssetTexture(am,
							pathIn + File.separator + split[1]);
				}
			}
			return mats;
		} catch (Exception e) {
			Log.d(TAG, "MTL belly up " + e.toString());
			// Returning null replaces the material map, so a later usemtl lookup throws and ends
			// OBJ loading.
			return null;
		}

	}

	/**
	 * Loads the OBJ data into objects on this class that can be used externally
	 */
	public void getOBJinfo() {
		// split along delimiter to get whether it is vt or v or f
		// open buffered reader to read an OBJ file and parse each line.
		try (BufferedReader buf = new BufferedReader(new InputStreamReader(am.open(pathIn + File.separator
                    + objStrIn), Charset.forName("UTF-8")))) {
			String line;
			Material assignedMat = null;
			while ((line = buf.readLine()) != null) {

				if (line.indexOf("mtllib") == 0) {
					String[] split = line.split(" ");
					Log.d(TAG, "Found mtllib " + split[1]);
					// Materials must be read before any usemtl line, since the lookup uses
					// whatever map is current.
					materials = readMtl(split[1]);
				} else if (line.indexOf("usemtl") == 0) {
					String[] split = line.split(" ");
					assignedMat = materials.get(split[1]);
				} else if (line.indexOf("v ") == 0) {
					vertexCoords.add(parseLine(line));
				} else if (line.indexOf("vt") == 0) {
					float[] out = parseLine(line);
					// V is flipped because OBJ puts the texture origin at the bottom left while
					// Android bitmaps start at the top left; 0.25 becomes 0.75.
					texels.add(new float[] { out[0], 1.f - out[1] });
				} else if (line.indexOf("vn") == 0) {
					normals.add(parseLine(line));
				}

				else if (line.indexOf("f ") == 0) {
					// face line
					faces.add(parseFace(line));
					// add material to faces; a face with no diffuse colour is white
					float[] Kd = assignedMat == null || assignedMat.Kd == null ? new float[] { 1f, 1f, 1f } : assignedMat.Kd;
					faceColours.add(new float[] { Kd[0],
							Kd[1], Kd[2], 1.0f });
				}
			}

			// Write faces to the output vectors
			vertices = faces.size() * 3;
			faceNo = faces.size();

			// Initialise the buffers.
			positionData = new float[faces.size() * 3 * mPositionDataSize];
			colorData = new float[faces.size() * 3 * mColorDataSize];
			normalData = new float[faces.size() * 3 * mNormalDataSize];
			textureData = new float[faces.size() * 3 * mTextureCoordinateDataSize];

			// Loop through every face which has vTex, vVertex and vNormal
			for (int i = 0; i < faces.size(); i++) {

				// Each vertex of this face
				for (int j = 0; j < faces.get(i)[0].length; j++) {

					// component x,y and z of the point
					for (int k = 0; k < vertexCoords.get(faces.get(i)[0][j]).length; k++) {
						// Offset is face*9 + vertex*3 + component, so face 2, vertex 1, y lands at
						// 18 + 3 + 1 = 22.
						positionData[i * 3 * mPositionDataSize + j
								* mPositionDataSize + k] = vertexCoords
								.get(faces.get(i)[0][j])[k];
					}
					// Normals x,y and z, only when the file has vn lines
					if (normals.size() > 0) {
						for (int k = 0; k < normals.get(faces.get(i)[2][j]).length; k++) {
							normalData[i * 3 * mNormalDataSize + j * mNormalDataSize
									+ k] = normals.get(faces.get(i)[2][j])[k];
						}
					}

					// Texture data is only written when the file has vt lines; otherwise
					// textureData stays all zero.
					if (texels.size() > 0) {
						// Texture u and v values
						for (int k = 0; k < texels.get(faces.get(i)[1][j]).length; k++) {
							textureData[i * 3 * mTextureCoordinateDataSize
									+ j * mTextureCoordinateDataSize + k] = texels
									.get(faces.get(i)[1][j])[k];
						}
					}

					// Colour r,g,b and alpha
					for (int k = 0; k < faceColours.get(i).length; k++) {
						colorData[i * 3 * mColorDataSize + j * mColorDataSize
								+ k] = faceColours.get(i)[k];
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "OBJ belly up " + e.toString());
		}
	}
}

/*
 * Runs the player's car frame by frame. It adds up lap time, turns key state into throttle and
 * steering, moves the car along its heading, keeps it between the track edges, and plays rollovers
 * and respawns, updating the 3D model, HUD and cameras as it goes. step() is the per-frame entry
 * point and calls updateThrottle, move, checkEdges and updateRollover in that order. move advances
 * segment/nextPoint, projects the position onto the track to get lapDistance and raceDistance, and
 * pulls the heading toward the track direction. build must run before step, because it sets the
 * tuning array and the model nodes that move and the other methods use.
 */
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

/**
 * Player-controlled Car. In a lap race it finishes once currentLap reaches totalLaps; otherwise it
 * finishes after covering raceLength beyond startDistance.
 */
public final class PlayerCar extends Car {

    /**
     * Set by touchEdge to 1, -1 or 0, and read by step to choose which skid emitter to call.
     */
    private int skidSide;
    /**
     * Time per lap indexed by currentLap; distance races only use slot 0. The constructor sizes it
     * by lapCount.
     */
    public int[] lapTimes;
    /**
     * Grows by dt while a steer key is held and shrinks to about 27% on each frame without
     * steering. Above 100 it enables body roll; above 500 and 1000 it raises the steer rate.
     */
    private int steerHoldTime;
    /**
     * Degrees added to angle on each steering frame, kept within ±8 and halved when steering is
     * released.
     */
    private float yawRate;
    /**
     * Smoothed toward the latest speed change and added to the front-axle node as a rotation about
     * x.
     */
    private float pitch;
    private float bodyRoll;
    /**
     * Roll of the last frame, given 35% weight when the new roll is smoothed.
     */
    private float previousRoll;
    private GameScene scene;
    private World world;
    private ChaseCamera chaseCamera;
    /**
     * Set after a respawn; step switches back to the car's own camera once chaseCamera.update
     * reports true.
     */
    private boolean cameraSwitchPending;
    private boolean touchingEdge;
    /**
     * Speed when pitch was last updated; pitch only reacts when speed differs from it.
     */
    private float lastSpeed;
    private float topSpeed;
    /**
     * Reciprocal of topSpeed, used in applySteerInput to scale steering down as speed rises.
     */
    private float invTopSpeed;
    public KeyState controls;
    public Group carGroup;
    private Node cockpitNode;
    private Node rearWheelNode;
    private Node frontWheelNode;
    private Node frontAxleNode;
    private Node bodyNode;
    private SkidTrail effects;
    /**
     * Front-axle turn of the last frame, averaged into the next one so the steering visual eases
     * in.
     */
    private float smoothedSteer;
    /**
     * Cross product of the forward vector with the track direction, computed at the end of move.
     * Values below -0.3 are treated as driving the wrong way.
     */
    private float trackAlignment;
    private int totalLaps;
    private LapHud dashboard;
    /**
     * Index of the next curve arrow in track.curveArrows. firstArrowIndex is its value at the
     * start position and is restored at each lap start.
     */
    public int arrowIndex;
    public int firstArrowIndex;
    /**
     * Crash push and spin, set by startImpulse and halved each frame by applyImpulse until the
     * push fades.
     */
    private float crashImpulseX;
    private float crashImpulseY;
    private boolean crashed;
    private float crashSpin;
    /**
     * Distance races only: the first pass over startPoint adds one to currentLap, and then this
     * flag clears.
     */
    private boolean countFirstLap;
    private boolean steerHeld;
    /**
     * Tuning slots as used: [0] limit of the front-axle turn, [1] and [2] the backward and forward
     * pitch limits, [3] body-roll limit, [4] speed factor applied to topSpeed and track speed
     * limits. Class A has the most visual motion and the lowest speed factor.
     */
    private static final float[] classATuning = new float[] { 10.0F, 3.0F, 1.75F, 25.0F, 0.745F };
    private static final float[] classBTuning = new float[] { 4.0F, 1.2F, 1.2F, 12.0F, 0.9F };
    private static final float[] classCTuning = new float[] { 3.0F, 1.0F, 1.0F, 6.0F, 1.08F };
    /**
     * Chosen in build from selectedCarClass 0, 1 or 2. getMaxSpeedFactor returns 1 while it is
     * still null.
     */
    private float[] tuning;
    private float raceLength;
    /**
     * Projected distance along the current segment from the last move, used by respawnOnTrack to
     * place the car.
     */
    private float distanceOnSegment;
    public boolean awaitingStart;
    /**
     * Buffer reused by crossedEdge for the point snapped onto an edge, so no array is allocated
     * there.
     */
    private float[] snapPoint = new float[2];
    /**
     * Heading in degrees about z. move wraps it into -180..180 once per call.
     */
    private float angle;

    public final void setCockpitVisible(boolean visible) {
        cockpitNode.setRenderingEnable(visible);
    }

    /**
     * Loads the car model for carIndex, finds its moving parts, hides the cockpit, picks tuning by
     * car class and adds the car to the world. For class A, topSpeed = 0.6027778 × 0.745 ≈ 0.449
     * and invTopSpeed ≈ 2.227.
     */
    public final void build(World world, int carIndex) {
        carGroup = (Group) ResourceCache.load("car" + carIndex + ".m3g", true);

        //scale edildi
        carGroup.getChild(0).setScale(0.001F, 0.001F, 0.001F);
        
        // Parts are found by user ID inside the loaded model; M3G's find returns null for an ID
        // that is not present.
        rearWheelNode = (Node) carGroup.find(407717926);
        frontWheelNode = (Node) carGroup.find(855958480);
        cockpitNode = (Node) carGroup.find(270295594);
        frontAxleNode = (Node) carGroup.find(1024242326);
        bodyNode = (Node) carGroup.find(664528621);
        smoothedSteer = 0.0F;
        setCockpitVisible(false);
        //arabanin sinif ve tunining
        switch (GameConfig.selectedCarClass) {
            case 0:
                tuning = classATuning;
                break;
            case 1:
                tuning = classBTuning;
                break;
            case 2:
                tuning = classCTuning;
                break;
            default:
                break;
        }

        topSpeed = 0.6027778F * tuning[4];
        invTopSpeed = 1.0F / topSpeed;
        //araba dunyaya eklendi
        world.addChild(carGroup);
        // The base class's node becomes the car group, so move's setTranslation positions the
        // whole model.
        node = carGroup;
    }

    public final void step(int dt) {
        //tur surelerini biriktiriyor
        if(lapRace){
            if (currentLap >= 0 && currentLap < this.totalLaps) {
                lapTimes[currentLap] += dt;
            } else {
                lapTimes[0] += dt;
            }
        }else if(raceDistance - startDistance < raceLength){
            lapTimes[0] += dt;
        }
        
        this.updateBlink();
        // Speed and heading are set before move integrates them. checkEdges then checks the new
        // position, and updateRollover may respawn the car.
        this.updateThrottle(this.controls, dt);
        //trackteki yerini belirliyor
        this.move();
        this.checkEdges(); 
        this.updateRollover();
        // Curve arrow data as used: [0] start distance, [1] value passed to setArrow, [2] length.
        // Across the arrow, fade drops from 255 to 0 in the green byte. For example, start 100,
        // length 50 and lapDistance 120 give (150-120)×255/50 = 153, which makes the colour
        // 0xff9900, between yellow and red.
        if (currentLap >= 0 && arrowIndex < track.curveArrowCount && lapDistance > track.curveArrows[arrowIndex][0]) {
            int fade = (track.curveArrows[arrowIndex][0] + track.curveArrows[arrowIndex][2] - (int) lapDistance) * 255 / track.curveArrows[arrowIndex][2];
            dashboard.setArrow(fade << 8 | 0xff0000, track.curveArrows[arrowIndex][1]);
            // Once the car passes the arrow's end, the next arrow is used from the next frame on.
            if (lapDistance > track.curveArrows[arrowIndex][0] + track.curveArrows[arrowIndex][2] && arrowIndex < track.curveArrowCount) {
                ++arrowIndex;
            }
        } else {
            dashboard.clearArrow();
        }
        //cameray chase ediyor.
        if (cameraSwitchPending && chaseCamera.update(dt, x, y, angle)) {
            world.setActiveCamera(this.camera);
            cockpitNode.setRenderingEnable(false);
            cameraSwitchPending = false;
        }

        // Skid marks only appear on an edge above about 0.028 speed: one side when skidSide is ±1,
        // both sides when it is 0.
        if (touchingEdge && speed > 0.027777778F) {
            if (skidSide == 1) {
                effects.emitMirrored();
            } else if (skidSide == -1) {
                effects.emitPosition();
            } else {
                effects.emitPair();
            }
        }
        // The skid trail always advances a fixed 75, whatever the frame's dt.
        this.effects.update(75);
    }
    /**
     * Finds the first arrow whose end lies beyond lapDistance. If every arrow up to the last is
     * passed, it falls back to 0.
     */
    private void resetArrowIndex() {
        arrowIndex = 0;
        while (lapDistance > track.curveArrows[arrowIndex][0] + track.curveArrows[arrowIndex][2]) {
            if (arrowIndex >= track.curveArrowCount - 1) {
                arrowIndex = 0;
                break;
            }
            ++arrowIndex;
        }
    }
    public final float getSpeed() {
        return speed;
    }

    /**
     * Integrates one frame of motion and visuals, updates the segment and the lap/race distance,
     * then steers the heading back toward the track and sets body roll.
     */
    public final void move() {
        if (angle> 180.0F) {
            angle= -360.0F + angle;
        } else if (angle< -180.0F) {
            angle= 360.0F + angle;
        }

        // Unwraps previousAngle so the difference takes the short way round. For angle 170 and
        // previous -175, previous becomes 185 and the difference is -15.
        if (VectorMath.abs(this.previousAngle - angle) > 180.0F) {
            if (this.previousAngle > 0.0F) {
                this.previousAngle -= 360.0F;
            } else {
                this.previousAngle += 360.0F;
            }
        }

        // Averages this frame's heading change with the last turn, then clamps it to ±tuning[0]. A
        // change of 4 with a previous 2 gives 3.
        float turn = VectorMath.clamp((angle- this.previousAngle + this.smoothedSteer) * 0.5F, tuning[0], -tuning[0], true);
        this.smoothedSteer = turn;
        this.frontAxleNode.setOrientation(turn, 0.0F, 1.0F, 0.0F);
        // Heading 0 points along +y, and positive angles turn toward -x; angle 90 gives forward
        // (-1, 0).
        float radians = angle* 0.017453292F;
        this.forwardX = -(float) Math.sin(radians);
        this.forwardY = (float) Math.cos(radians);
        if (this.camera != null) {
            this.camera.currentHeading = angle;
        }

        this.carGroup.setOrientation(angle, 0.0F, 0.0F, 1.0F);
        previousAngle= angle;
        // The crash push shifts x, y and angle before the forward step below uses speed.
        if (crashed) {
            applyImpulse();
        }

        // speed is distance per step call, not per unit of time.
        x += this.speed * this.forwardX;
        y += this.speed * this.forwardY;
        this.node.setTranslation(x, y, z);
        if (speed != lastSpeed) {
            // The speed change is scaled ×200 into a pitch target within -tuning[1]..tuning[2]. A
            // gain of 0.005 gives 1.0, which is then averaged with the current pitch.
            float targetPitch = VectorMath.clamp((speed - lastSpeed) * 200.0F, tuning[2], -tuning[1], false);
            lastSpeed = speed;
            dashboard.setSpeed(speed);
            pitch = (targetPitch + pitch) * 0.5F;
        } else {
            pitch *= 0.5F;
        }

        // Tiny residual pitch is zeroed so the halving above stops exactly.
        if (VectorMath.abs(pitch) < 1.0E-4F) {
            pitch = 0.0F;
        }

        // postRotate adds the pitch on top of the yaw set by setOrientation earlier in this call,
        // so the two combine.
        this.frontAxleNode.postRotate(pitch, 1.0F, 0.0F, 0.0F);
        if (this.camera != null) {
            this.camera.speed = this.speed;
        }
        this.frontWheelNode.setOrientation(turn * 10.0F, 0.0F, 0.0F, 1.0F);
        this.rearWheelNode.setOrientation(turn * 10.0F, 0.0F, 0.0F, 1.0F);
        // The segment must be current before the distance projection below and before the
        // neighbour checks.
        updateSegment();
        //samazki yan arababa arabalarla çarpışma varsa hesaba katıyor
        this.checkNeighbours();
        // Distance races: the first car after the player in race order that has fallen more than
        // margin (8..15) behind jumps ahead, one car per frame. With margin 10 and gap -12, the
        // jump is 10 + 10..18, putting it -2..6 ahead of the player.
        if (!lapRace) {
            // geride kalan rakibi oyuncunun onune tasiyor
            Car other;
            for (int slot = this.racePosition + 1; slot < GameConfig.carCount && (other = Car.instances[Car.raceOrder[slot]]) != null; slot++) {
                float gap = other.lapDistance - lapDistance;
                int margin = 8 + Car.random.nextInt(8);
                if (gap < -margin) {
                    int jump = margin + (10 + Car.random.nextInt(9));
                    other.lapDistance += (float) jump;
                    other.raceDistance += (float) jump;
                    ((CarActor) other).applyPaint();
                    break;
                }
            }
        }

        // Before the start, distance is pinned to the start position; the projection below then
        // overwrites lapDistance.
        if (currentLap < 0) {
            if (startPoint == 0) {
                lapDistance= 0.0F;
                raceDistance = 0.0F;

            } else {
                raceDistance = lapDistance = startDistance;
            }
        }

        RaceTrack raceTrack = track;
        float[] offset = new float[]{0.0F, 0.0F};
        raceTrack.getPoint(1, segment, offset);
        offset[0] = x - offset[0];
        offset[1] = y - offset[1];
        float[] direction = new float[]{0.0F, 0.0F};
        raceTrack.getPoint(3, segment, direction);
        // The cross product with the normalised kind-3 direction at the segment's kind-1 point
        // gives the car's distance from that line. Added to the length of earlier segments, it
        // becomes lapDistance.
        float segmentDistance = (offset[0] * direction[1] - direction[0] * offset[1]) / VectorMath.length(direction);
        lapDistance = raceTrack.getCumulativeLength(segment - 1) + segmentDistance;
        if (currentLap < 0) {
            raceDistance = lapDistance;
        } else if (lapRace && this.lapDistance < startDistance) {
            raceDistance = (this.currentLap + 1) * raceTrack.totalLength + lapDistance;
        } else {
            raceDistance = currentLap * raceTrack.totalLength + lapDistance;
        }

        float remaining = raceTrack.getSegmentLength(segment) - segmentDistance;
        float trackHeading = raceTrack.centerHeadings[nextPoint] - 90.0F;
        float nextHeading = raceTrack.centerHeadings[nextPoint == raceTrack.pointCount - 1 ? 0 : nextPoint + 1] - 90.0F;
        distanceOnSegment = segmentDistance;
        boolean farFromEnd = true;
        // Within 5 units of the segment end, the target heading blends toward the next point's
        // heading. For a segment of 20 with 2.5 remaining, blend is 0.125, so the next heading
        // gets 87.5% weight.
        if (remaining < 5.0F) {
            farFromEnd = false;
            if (remaining < 0.0F) {
                remaining = 0.0F;
            }

            if (VectorMath.abs(nextHeading - trackHeading) > 180.0F) {
                if (nextHeading < 0.0F) {
                    trackHeading -= 360.0F;
                } else {
                    trackHeading += 360.0F;
                }
            }

            float blend = remaining / raceTrack.getSegmentLength(segment);
            trackHeading = trackHeading * blend + nextHeading * (1.0F - blend);
        }

        if (trackHeading > 180.0F) {
            trackHeading -= 360.0F;
        } else if (trackHeading < -180.0F) {
            trackHeading += 360.0F;
        }

        // Puts trackHeading on the same side of ±180 as angle, so the corrections below take the
        // short way.
        if (Math.abs(trackHeading - angle) > 180.0F) {
            if (trackHeading > 0.0F) {
                trackHeading -= 360.0F;
            } else {
                trackHeading += 360.0F;
            }
        }

        // After steering for more than 100, roll = (steerHoldTime - 300) × 0.05, never negative,
        // signed by the turn and smoothed 65/35 with the last roll. A hold of 500 gives 10.
        if (steerHoldTime > 100) {
            if (speed > 0.15F) {
                float roll = (float) (steerHoldTime - 300) * 0.05F;
                if (roll < 0.0F) {
                    roll = 0.0F;
                }

                if (turn < 0.0F) {
                    roll *= -1.0F;
                }

                bodyRoll = roll * 0.65F + previousRoll * 0.35F;
            } else {
                this.bodyRoll *= 0.5F;
            }

            // The heading is only pulled toward the track near the centre line (|sideOffset| <
            // 0.45) and outside a rollover. The pull is 37.5% when facing the wrong way, 20% near
            // the segment end and 10% otherwise. For angle 30 and track heading 10 at 20%, angle
            // becomes 26.
            if (super.rolloverDirection == 0 && super.sideOffset > -0.45F && super.sideOffset < 0.45F) {
                if (trackAlignment < -0.3F) {
                    this.angle-= (angle- trackHeading) * 0.375F;
                } else {
                    this.angle-= (angle- trackHeading) * (farFromEnd ? 0.1F : 0.2F);
                }
            }
        } else {
            this.bodyRoll *= 0.75F;
            // With little steering, a wrong-way heading or the protection after a respawn
            // (blinkTimer above 1500 out of 3000) snaps the heading 37.5% toward the track.
            // Otherwise it is pulled 20% when the car is off-centre or when the steer key has just
            // been released.
            if (trackAlignment < -0.3F || blinkTimer > 1500) {
                this.angle-= (angle- trackHeading) * 0.375F;
            }else if (super.rolloverDirection == 0) {
                if (VectorMath.abs(super.sideOffset) >= 0.5F) {
                    if (!collided) {
                        this.angle-= (angle- trackHeading) * 0.2F;
                    }
                } else if (!steerHeld && VectorMath.abs(yawRate) > 0.1F) {
                    this.angle-= (angle- trackHeading) * 0.2F;
                }
            }
        }

        // Roll is limited to ±tuning[3] (25 degrees for class A) before it is applied.
        bodyRoll = VectorMath.clamp(this.bodyRoll, tuning[3], -tuning[3], true);
        this.bodyNode.setOrientation(bodyRoll, 0.0F, 0.0F, 1.0F);
        this.previousRoll = this.bodyRoll;
        trackAlignment = this.computeTrackAlignment();
        if (trackAlignment < -0.3F && dashboard != null) {
            dashboard.showWrongWay();
        }
        
        //baslangic ve bitis cizgisinin gorunurlugu
        if (!lapRace) {
            if (awaitingStart) {
                if (raceDistance - startDistance > 25.0F) {
                    raceTrack.setStartVisible(false);
                    raceTrack.setFinishVisible(false);
                    awaitingStart = false;
                    return;
                }
            } else if (raceDistance - startDistance + 25.0F > raceLength) {
                raceTrack.setFinishVisible(true);
            }
        }
    }

    /**
     * Tests collisions only against the two cars directly ahead and the two directly behind in
     * race order, and stops once the player has finished.
     */
    private void checkNeighbours() {
        if (!isFinished()) {
            if (racePosition >= 1) {
                collideWithCar(racePosition - 1);
                if (racePosition >= 2) {
                    collideWithCar(racePosition - 2);
                }
            }

            if (racePosition + 1 < GameConfig.carCount) {
                collideWithCar(racePosition + 1);
                if (racePosition + 2 < GameConfig.carCount) {
                    collideWithCar(racePosition + 2);
                }
            }

        }
    }

    private void collideWithCar(int slot) {
        Car other;
        if ((other = Car.instances[Car.raceOrder[slot]]) != null) {
            // The other car's lapDistance is offset by 0.2 before comparing. A hit needs
            // |distanceGap| < 0.25 and a side gap below 0.12.
            float distanceGap = other.lapDistance + 0.2F - lapDistance;
            if (Math.abs(distanceGap) < 0.25F) {
                float sideGap;
                if (Math.abs(sideGap = other.sideOffset - sideOffset) < 0.12F) {
                    // The faster car drops to half the slower car's speed, and the slower one
                    // loses 10%. For the player at 0.3 and the other at 0.2, the player goes to
                    // 0.1 and the other to 0.18. While blinkTimer is positive, the player's speed
                    // is left alone.
                    if (other.speed > speed) {
                        other.speed= speed * 0.5F;
                        if (blinkTimer <= 0) {
                            speed *= 0.9F;
                        }
                    } else {
                        if (blinkTimer <= 0) {
                            speed = other.speed * 0.5F;
                        }

                        other.speed*= 0.9F;
                    }

                    // The other car is pushed along and sideways to separate the pair; the player
                    // gets an impulse and a vibration unless protected.
                    other.lapDistance += distanceGap;
                    other.sideOffset += sideGap / 2.0F;
                    if (blinkTimer <= 0) {
                        this.startImpulse(sideGap);
                        SoundPlayer.vibrate(150);
                    }
                }
            }

        }
    }

    /**
     * Sets a push scaled by the side gap from the forward components, and a spin of 100 degrees
     * per unit of gap. A gap of 0.1 gives a spin of 10, and 5 of it is applied on the first frame.
     */
    private void startImpulse(float amount) {
        if (blinkTimer <= 0) {
            this.crashImpulseX = amount * forwardY;
            this.crashImpulseY = amount * forwardX;
            this.crashSpin = amount * 100.0F;
            crashed = true;
        }
    }

    /**
     * Halves the push before applying it, so the total displacement approaches the initial
     * impulse. The push ends when both components fall below 0.005, and each frame also costs a
     * third of one acceleration step.
     */
    private void applyImpulse() {
        this.crashImpulseX *= 0.5F;
        this.crashImpulseY *= 0.5F;
        this.crashSpin *= 0.5F;
        x -= this.crashImpulseX;
        y -= this.crashImpulseY;
        angle+= this.crashSpin;

        if (VectorMath.abs(this.crashImpulseX) < 0.005F && VectorMath.abs(this.crashImpulseY) < 0.005F) {
            crashed = false;
        }

        speed -= this.getAcceleration() / 3.0F;
    }

    /**
     * Places the car on the centre line (kind 0 points), at least 0.5 along the segment toward
     * nextPoint, facing the track heading. It also grants 3000 of blinkTimer protection and clears
     * the rollover.
     */
    private void respawnOnTrack() {
        float[] base = new float[]{0.0F, 0.0F};
        float[] from = new float[]{0.0F, 0.0F};
        float[] direction = new float[]{0.0F, 0.0F};
        track.getPoint(0, segment, from);
        VectorMath.copyVec2(base, from);
        track.getPoint(0, nextPoint, direction);
        VectorMath.subVec2(direction, from);
        VectorMath.normalize(direction);
        float along = distanceOnSegment < 0.5F ? 0.5F : distanceOnSegment;
        x = base[0] + along * direction[0];
        y = base[1] + along * direction[1];
        blinkTimer = 3000;
        super.rolloverDirection = 0;
        this.touchingEdge = false;
        carGroup.setOrientation(0.0F, 0.0F, 0.0F, 1.0F);
        angle = track.centerHeadings[nextPoint] - 90.0F;
    }

    /**
     * The kind-3 direction at nextPoint is crossed with forward; the sign shows which way the car
     * faces relative to the track.
     */
    private float computeTrackAlignment() {
        float[] direction = new float[]{0.0F, 0.0F};
        track.getPoint(3, nextPoint, direction);
        return forwardX * direction[1] - forwardY * direction[0];
    }

    public final void setRacePosition(int position) {
        racePosition = position;
    }

    private void checkEdges() {
        float[] offset = new float[]{0.0F, 0.0F};
        track.getPoint(0, segment, offset);
        offset[0] = x - offset[0];
        offset[1] = y - offset[1];
        // Signed lateral offset from the segment's centre point, using the track's per-segment
        // direction. sideOf maps it to 1, -1 or 0.
        sideOffset = offset[0] * track.dirY[segment] - track.dirX[segment] * offset[1];
        track.getPoint(0, nextPoint, offset);
        int side;
        // Touching edge 1 can roll the car with direction 2, and edge 2 with direction 1. While
        // collided is set, the car never rolls and only scrapes along.
        if ((side = track.sideOf(sideOffset)) == 1) {
            touchEdge(-sideOffset, 1);
            if (crossedEdge(1) && !collided) {
                startRollover(2);
                return;
            }
        } else if (side == -1) {
            touchEdge(sideOffset, -1);
            if (crossedEdge(2) && !collided) {
                startRollover(1);
                return;
            }
        } else {
            touchingEdge = false;
        }
    }

    /**
     * Camera switch, HUD message, vibration and cockpit display happen only when a rollover
     * starts; later calls only update the direction.
     */
    private void startRollover(int direction) {
        if (super.rolloverDirection == 0) {
            chaseCamera.follow(x, y, z, angle);
            world.setActiveCamera(chaseCamera);
            dashboard.showCrashed();
            SoundPlayer.vibrate(250);
            setCockpitVisible(true);
            frontAxleNode.setOrientation(0.0F, 1.0F, 1.0F, 1.0F);
        }
        super.rolloverDirection = direction;
    }

    /**
     * Each frame spins the car by speed × 40 degrees (12 at speed 0.3) and brakes by three
     * acceleration steps. When speed goes negative, the car respawns and the camera return is
     * scheduled.
     */
    private void updateRollover() {
        if (super.rolloverDirection != 0) {
            frontAxleNode.setOrientation(0.0F, 1.0F, 1.0F, 1.0F);
            float roll = super.rolloverDirection == 1 ? -speed * 40.0F : speed * 40.0F;
            carGroup.postRotate(roll, 0.0F, 0.0F, 1.0F);
            speed -= super.getAcceleration() * 3.0F;
            if (speed < 0.0F) {
                speed = 0.0F;
                respawnOnTrack();
                cameraSwitchPending = true;
                return;
            }
            chaseCamera.follow(x, y, z, angle);
        }
    }

    private void touchEdge(float depth, int side) {
        // Scraping costs a fixed 0.0101 per frame above about 0.083 speed, unless collided is set.
        if (!collided && speed > 0.083333336F) {
            speed -= 0.010072222F;
        }
        // biraz daha iceride de disaridaysa iz tek tarafa verilmez
        if (track.sideOf((side == 1 ? 1 : -1) * (depth + 0.12F)) != 0) {
            this.skidSide = 0;
        } else {
            this.skidSide = side;
        }
        this.touchingEdge = true;
    }

    /**
     * Tests whether the car is outside the edge line from the segment's edge point to nextPoint's.
     * The cross product order is reversed for edge 2 so that outside means away from the track on
     * either side.
     */
    private boolean crossedEdge(int edge) {
        boolean crossed = false;
        float[] start = new float[]{0.0F, 0.0F};
        float[] end = new float[]{0.0F, 0.0F};
        float[] edgeDirection = new float[]{0.0F, 0.0F};
        float[] offset = new float[]{0.0F, 0.0F};
        track.getPoint(edge, nextPoint, start);
        track.getPoint(edge, segment, end);
        VectorMath.diffVec2(edgeDirection, start, end);
        offset[0] = x - end[0];
        offset[1] = y - end[1];
        boolean outside;
        if (edge == 2) {
            outside = VectorMath.crossPositive(edgeDirection, offset);
        } else {
            outside = VectorMath.crossPositive(offset, edgeDirection);
        }
        // Outside: the car is snapped onto the edge segment. The heading gap to the edge is taken
        // the short way, so 350 becomes 10.
        if (outside) {
            VectorMath.projectOntoSegment(x, y, start, end, snapPoint);
            x = snapPoint[0];
            y = snapPoint[1];
            float edgeHeading;
            if ((edgeHeading = track.getHeading(edge, nextPoint) - 90.0F) > 180.0F) {
                edgeHeading = -360.0F + edgeHeading;
            } else if (edgeHeading < -180.0F) {
                edgeHeading = 360.0F + edgeHeading;
            }
            float difference = Math.abs(edgeHeading - angle);
            if (difference > 180.0F) {
                difference = 360.0F - difference;
            }
            // With collided set, the heading is set 1 degree off the edge heading (-1 for edge 2,
            // +1 otherwise) and speed drops 10%. Otherwise a gap over 35 degrees causes a
            // rollover, 5..35 aligns with the edge, and 5 or less is left alone.
            if (collided) {
                if (edge == 2) {
                    angle = edgeHeading - 1.0F;
                } else {
                    angle = edgeHeading + 1.0F;
                }
                speed *= 0.9F;
            } else if (difference > 35.0F) {
                crossed = true;
            } else if (difference > 5.0F) {
                angle = edgeHeading;
            }
        }
        return crossed;
    }

    /**
     * Advances when the car has passed nextPoint's line, or steps back when it is behind the
     * current segment's line. At most one step per frame.
     */
    private void updateSegment() {
        float[] point = new float[]{0.0F, 0.0F};
        float[] offset = new float[]{0.0F, 0.0F};
        float[] direction = new float[]{0.0F, 0.0F};
        track.getPoint(1, nextPoint, point);
        offset[0] = x - point[0];
        offset[1] = y - point[1];
        track.getPoint(3, nextPoint, direction);
        if (VectorMath.crossPositive(offset, direction)) {
            nextSegment();
            track.advanceForward(x, y, currentLap);
            return;
        }
        track.getPoint(1, segment, point);
        offset[0] = x - point[0];
        offset[1] = y - point[1];
        track.getPoint(3, segment, direction);
        if (VectorMath.crossPositive(direction, offset)) {
            previousSegment();
            track.retreatBackward(x, y, currentLap);
        }
    }

    private void nextSegment() {
        // Passing point 0 restarts the arrows; in distance races it also counts as a new lap.
        if (nextPoint == 0) {
            arrowIndex = 0;
            if (!lapRace) {
                currentLap++;
            }
        }
        // In a lap race, passing startPoint starts a lap and sends the finished lap's time to the
        // HUD. From -1 the first pass gives lap 0 and shows nothing.
        if (nextPoint == startPoint) {
            if (lapRace) {
                currentLap++;
                arrowIndex = firstArrowIndex;
                if (currentLap > 0) {
                    dashboard.setLap(currentLap, lapTimes[currentLap - 1]);
                }
            } else if (countFirstLap) {
                currentLap++;
                countFirstLap = false;
            }
        }
        segment = nextPoint;
        nextPoint++;
        if (nextPoint >= pointCount) {
            nextPoint = 0;
        }
    }

    /**
     * Driving backward over startPoint takes a lap back off currentLap.
     */
    private void previousSegment() {
        nextPoint = segment;
        if (nextPoint == startPoint) {
            currentLap--;
        }
        segment--;
        if (segment < 0) {
            segment = pointCount - 1;
        }
    }

    /**
     * Starts at lap -1, with nextPoint at the start point and segment just before it, so the first
     * crossing begins lap 0. Distance races use the level's length and place the car at the start
     * point, or halfway along the next segment on level 0.
     */
    public PlayerCar(int slot, World world, int carIndex, float[] point, float angle, KeyState keys, LapHud hud, GameScene scene, int laps) {
        super(slot, world, carIndex, point, angle);
        this.totalLaps = laps;
        controls = keys;
        dashboard = hud;
        this.world = world;
        this.scene = scene;
        currentLap = -1;
        lapRace = GameConfig.lapRace;

        collided = GameConfig.startCollided;
        nextPoint = startPoint = RaceTrack.getStartPoint();
        if (startPoint == 0) {
            segment = pointCount - 1;
        } else {
            segment = nextPoint - 1;
        }

        if (!lapRace) {
            this.raceLength = RaceTrack.raceLengths[GameConfig.selectedLevel];
            float[] start = new float[]{0.0F, 0.0F};
            track.getPoint(0, nextPoint, start);
            x = start[0];
            y = start[1];
            if (GameConfig.selectedLevel == 0) {
                track.getPoint(0, nextPoint + 1, start);
                x += (start[0] - x) * 0.5F;
                y += (start[1] - y) * 0.5F;
            }

            countFirstLap = true;
            previousAngle = this.angle = track.getHeading(0, nextPoint + 1) - 90.0F;
        } else {
            previousAngle = this.angle = track.getHeading(0, nextPoint) - 90.0F;
            countFirstLap = false;
        }
        // lapDistance begins as the length up to segment. On level 0 of a distance race, half of
        // nextPoint's segment is added to match the halfway placement.
        lapDistance = track.getCumulativeLength(segment);
        
        if (!lapRace && GameConfig.selectedLevel == 0) {
            lapDistance += track.getSegmentLength(nextPoint) * 0.5F;
        }

        // A start at point 0 sets every distance to zero, which matches move's pinning before the
        // start.
        if (startPoint == 0) {
            lapDistance = 0.0F;
            startDistance = 0.0F;
            this.raceDistance = 0.0F;
        } else {
            this.raceDistance = startDistance = lapDistance;
        }

        touchingEdge = false;
        float[] trailOffset = new float[]{0.075F, -0.21F, 0.0F};
        effects = new SkidTrail(this, trailOffset);
        lastSpeed = 0.0F;
        chaseCamera = new ChaseCamera(this.scene.getAspectRatio());
        chaseCamera.attach(this.world);
        cameraSwitchPending = false;
        crashed = false;
        track.resetPosition(x, y, 0);
        this.resetArrowIndex();
        this.firstArrowIndex = arrowIndex;
        // Sized by lapCount, a field of the base class, while this class counts laps against
        // totalLaps.
        lapTimes = new int[lapCount];
        awaitingStart = true;
    }

    public final void setPreviousAngle(float value) {
        previousAngle = value;
    }

    public final float computeHeading() {
        return angle;
    }

    /**
     * Total race time: the sum of every lapTimes slot.
     */
    public final int getRaceTime() {
    	int total = 0;
        for(int i=0 ; i<lapTimes.length ; ++i){
        	total += lapTimes[i];
        }
        return total;
    }

    public final boolean isFinished() {
        if (lapRace) {
            if (currentLap >= this.totalLaps) {
                return true;
            }
        } else if (raceDistance - startDistance > raceLength) {
            return true;
        }

        return false;
    }

    /**
     * With a manual gearbox, acceleration shrinks while turning by the factor 1 - |yawRate| ×
     * 0.625, with a floor of zero. yawRate 0.8 halves it, and 1.6 or more removes it.
     */
    public final float getAcceleration() {
        if (GameConfig.automaticGearbox) {
            return super.getAcceleration();
        } else {
            float factor;
            if ((factor = 1.0F - VectorMath.abs(yawRate * 5.0F * 0.125F)) < 0.0F) {
                factor = 0.0F;
            }

            return super.getAcceleration() * factor;
        }
    }

    public final float getMaxSpeedFactor() {
        if (tuning == null) {
            return 1.0F;
        } else {
            return tuning[4];
        }
    }

    /**
     * Accelerates toward the next point's speed limit × tuning[4], capped at topSpeed. It only
     * brakes when speed exceeds the limit by at least one acceleration step, so speeds just above
     * the limit are left alone.
     */
    private void applyAutoThrottle() {
        float limit = track.speedLimits[nextPoint] * tuning[4];
        if (speed < limit && speed < topSpeed) {
            speed += this.getAcceleration();
        } else if (speed >= limit + this.getAcceleration()) {
            speed -= 0.02555F;
        }

    }

    /**
     * After the finish, the car coasts down by 0.02555 per frame and any rollover respawns it.
     * Before the finish, a manual gearbox without the up key only brakes on down above about
     * 0.083. Otherwise, outside a rollover, speed on an edge is capped at 0.222, automatic uses
     * the track limits, and manual accelerates up to topSpeed.
     */
    private void updateThrottle(KeyState state, int dt) {
        if (this.isFinished()) {
            if (super.speed< 0.0F) {
                super.speed= 0.0F;
            } else if (super.speed> 0.0F) {
                super.speed-= 0.02555F;
            }

            if (super.rolloverDirection != 0) {
                this.respawnOnTrack();
            }
        } else {
            if (!GameConfig.automaticGearbox && !state.upPressed) {
                if (state.downPressed && super.speed > 0.083333336F) {
                    speed -= 0.02555F;
                }
            } else if (super.rolloverDirection == 0) {
                if (touchingEdge) {
                    if (super.speed< 0.22222222F) {
                        super.speed+= this.getAcceleration();
                    }
                } else if (GameConfig.automaticGearbox) {
                    applyAutoThrottle();
                } else if (super.speed< 0.083333336F || super.speed< topSpeed) {
                    super.speed+= this.getAcceleration();
                }
            }
        }

        // Right takes priority over left. Right turns the heading negative, and no key lets the
        // drift decay.
        if (state.rightPressed) {
            applySteerInput(-1.0F, dt);
        } else if (state.leftPressed) {
            applySteerInput(1.0F, dt);
        } else {
            decayDrift();
        }

    }

    /**
     * For example, a hold time of 600 drops to 160 and yawRate halves.
     */
    private void decayDrift() {
        steerHeld = false;
        steerHoldTime = (int) ((float) steerHoldTime * 0.26666668F);
        yawRate*= 0.5F;
    }

    /**
     * Picks a steer rate by speed: 28.64 below 0.06, speed × 229 up to 0.111, and above that 6.44,
     * rising to 8.59 after 500 held and 12.25 after 1000, minus speed/topSpeed. 7.5% of the rate
     * is added to yawRate, so each frame turns more until the ±8 limit.
     */
    private void applySteerInput(float direction, int dt) {
        if (super.rolloverDirection == 0) {
            steerHoldTime += dt;
            float steerRate;
            if (super.speed < 0.060000002F) {
                steerRate = 28.64F;
            } else if (super.speed < 0.11111111F) {
                steerRate = super.speed * 100.0F * 2.29F;
            } else {
                steerRate = 6.4447503F;
                if (steerHoldTime > 1000) {
                    steerRate = 12.245251F;
                } else if (steerHoldTime > 500) {
                    steerRate = 8.5935F;
                }

                steerRate -= super.speed * invTopSpeed;
            }

            if (direction > 0.0F) {
                yawRate+= steerRate * 0.075F;
                if (yawRate> 8.0F) {
                    yawRate= 8.0F;
                }
            } else {
                yawRate-= steerRate * 0.075F;
                if (yawRate < -8.0F) {
                    yawRate= -8.0F;
                }
            }

            this.angle+= yawRate;
        }

        // Marks steering as held even during a rollover, which disables the release-based
        // correction in move.
        steerHeld = true;
    }

    /**
     * Detaches the model from the world and drops scene, camera and effect references. step cannot
     * run afterwards.
     */
    public final void releaseReferences() {
        this.effects.release();
        this.effects = null;
        if (this.world != null) {
            this.world.removeChild(this.carGroup);
        }

        this.world = null;
        this.scene = null;
        this.controls = null;
        this.carGroup = null;
        this.rearWheelNode = null;
        this.frontWheelNode = null;
        this.cockpitNode = null;
        this.dashboard = null;
        if (this.chaseCamera != null) {
            this.chaseCamera.release();
            this.chaseCamera = null;
        }

        lapTimes = null;
        super.releaseReferences();
    }
}

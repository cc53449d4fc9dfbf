import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Transformable;
import javax.microedition.m3g.World;

public final class PlayerCar extends Car {

    private int skidSide;
    public int[] checkpointHits;
    private int steerHoldTime;
    private float yawRate;
    private float pitch;
    private float bodyRoll;
    private float previousRoll;
    private GameScene track2;
    private World world;
    private ChaseCamera chaseCamera;
    private boolean cameraSwitchPending;
    private boolean touchingEdge;
    private float lastSpeed;
    private float topSpeed;
    private float invTopSpeed;
    public KeyState controls;
    public Group carGroup;
    private Node cockpitNode;
    private Node rearWheelNode;
    private Node frontWheelNode;
    private Node frontAxleNode;
    private Node bodyNode;
    private SkidTrail effects;
    private float smoothedSteer;
    private float lateralSpeed;
    private int totalSegments;
    private LapHud dashboard;
    public int itemSection;
    public int itemSection2;
    private float crashImpulseX;
    private float crashImpulse2;
    private boolean crashed;
    private float crashSpin;
    private boolean countFirstLap;
    private boolean wallContact;
    private static final float[] classATuning = new float[] { 10.0F, 3.0F, 1.75F, 25.0F, 0.745F };
    private static final float[] classBTuning = new float[] { 4.0F, 1.2F, 1.2F, 12.0F, 0.9F };
    private static final float[] classCTuning = new float[] { 3.0F, 1.0F, 1.0F, 6.0F, 1.08F };
    private float[] tuning;
    private float totalLapLength;
    private float trackLength;
    public boolean awaitingStart;
    private float[] snapPoint = new float[2];
    private float angle;

    public final void setCockpitVisible(boolean visible) {
        cockpitNode.setRenderingEnable(visible);
    }

    public final void build(World world, int carIndex) {
        carGroup = (Group) ResourceCache.load("car" + carIndex + ".m3g", true);

        //scale edildi
        ((Transformable) carGroup.getChild(0)).setScale(0.001F, 0.001F, 0.001F);
        
        rearWheelNode = (Node) ((Object3D) carGroup).find(407717926);
        frontWheelNode = (Node) ((Object3D) carGroup).find(855958480);
        ((Object3D) carGroup).find(285817507);
        cockpitNode = (Node) ((Object3D) carGroup).find(270295594);
        frontAxleNode = (Node) ((Object3D) carGroup).find(1024242326);
        bodyNode = (Node) ((Object3D) carGroup).find(664528621);
        smoothedSteer = 0.0F;
        setCockpitVisible(false);
        //arabanin sinif ve tunining
        switch (GameConfig.selectedOption) {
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
        ((Group) world).addChild(carGroup);
        node = carGroup;
    }

    public final void step(int dt) {
        //tur surelerini biriktiriyor
        if(visible){
            if (index >= 0 && index < this.totalSegments) {
                checkpointHits[index] += dt;
            } else {
                checkpointHits[0] += dt;
            }
        }else if(offsetB - lateralVelocity < totalLapLength){
            checkpointHits[0] += dt;
        }
        
        this.updateBlink();
        this.updateThrottle(this.controls, dt);
        //trackteki yerini belirliyor
        this.setup();
        this.updateSectionTracking(); 
        this.advanceSection();
        if (index >= 0 && itemSection < game.itemCount && lateral > game.itemTable[itemSection][0]) {
            int fade = (game.itemTable[itemSection][0] + game.itemTable[itemSection][2] - (int) lateral) * 255 / game.itemTable[itemSection][2];
            dashboard.setArrow(fade << 8 | 0xff0000, game.itemTable[itemSection][1]);
            if (lateral > game.itemTable[itemSection][0] + game.itemTable[itemSection][2] && itemSection < game.itemCount) {
                ++itemSection;
            }
        } else {
            dashboard.clearArrow();
        }
        //cameray chase ediyor.
        if (cameraSwitchPending && chaseCamera.update(dt, x, y, angle)) {
            world.setActiveCamera(this.track);
            cockpitNode.setRenderingEnable(false);
            cameraSwitchPending = false;
        }

        if (touchingEdge && progress > 0.027777778F) {
            if (skidSide == 1) {
                effects.emitDirection();
            } else if (skidSide == -1) {
                effects.emitPosition();
            } else {
                effects.emitPair();
            }
        }
        this.effects.update(75);
    }
    private void resetSectionIndex() {
        itemSection = 0;
        while (lateral > game.itemTable[itemSection][0] + game.itemTable[itemSection][2]) {
            if (itemSection >= game.itemCount - 1) {
                itemSection = 0;
                break;
            }
            ++itemSection;
        }
    }
    public final float getSpeed() {
        return progress;
    }

    public final void setup() {
        if (angle> 180.0F) {
            angle= -360.0F + angle;
        } else if (angle< -180.0F) {
            angle= 360.0F + angle;
        }

        if (VectorMath.abs(this.baseSpeed - angle) > 180.0F) {
            if (this.baseSpeed > 0.0F) {
                this.baseSpeed -= 360.0F;
            } else {
                this.baseSpeed += 360.0F;
            }
        }

        float targetHeading = VectorMath.clamp((angle- this.baseSpeed + this.smoothedSteer) * 0.5F, tuning[0], -tuning[0], true);
        this.smoothedSteer = targetHeading;
        ((Transformable) this.frontAxleNode).setOrientation(targetHeading, 0.0F, 1.0F, 0.0F);
        float heading = angle* 0.017453292F;
        this.speedScale = -(float) Math.sin(heading);
        this.offsetA = (float) Math.cos(heading);
        if (this.track != null) {
            this.track.currentHeading = angle;
        }

        ((Transformable) this.carGroup).setOrientation(angle, 0.0F, 0.0F, 1.0F);
        baseSpeed= angle;
        if (crashed) {
            applyImpulse();
        }

        float stepLength = this.progress * 1.0F;
        float moveX = stepLength * this.speedScale;
        float moveY = stepLength * this.offsetA;
        x += moveX;
        y += moveY;
        ((Transformable) this.node).setTranslation(x, y, z);
        if (progress != lastSpeed) {
            float targetPitch = VectorMath.clamp((progress - lastSpeed) * 200.0F, tuning[2], -tuning[1], false);
            lastSpeed = progress;
            dashboard.setAngle(progress);
            pitch = (targetPitch + pitch) * 0.5F;
        } else {
            pitch *= 0.5F;
        }

        if (VectorMath.abs(pitch) < 1.0E-4F) {
            pitch = 0.0F;
        }

        ((Transformable) this.frontAxleNode).postRotate(pitch, 1.0F, 0.0F, 0.0F);
        if (this.track != null) {
            this.track.speed = this.progress;
        }
        ((Transformable) this.frontWheelNode).setOrientation(targetHeading * 10.0F, 0.0F, 0.0F, 1.0F);
        ((Transformable) this.rearWheelNode).setOrientation(targetHeading * 10.0F, 0.0F, 0.0F, 1.0F);
        updateSectionTracking2();
        //samazki yan arababa arabalarla çarpışma varsa hesaba katıyor
        this.checkNeighbours();
        if (!visible) {
            // geride kalan rakibi oyuncunun onune tasiyor
            Car other;
            for (int slot = this.laneCount + 1; slot < GameConfig.carCount && (other = Car.instances[Car.nextSlot[slot]]) != null; slot++) {
                float gap = other.lateral - lateral;
                int margin = 8 + Car.random.nextInt(8);
                if (gap < -margin) {
                    int jump = margin + (10 + Car.random.nextInt(9));
                    other.lateral += (float) jump;
                    other.offsetB += (float) jump;
                    ((CarActor) other).applyPaint();
                    break;
                }
            }
        }

        if (index < 0) {
            if (stage == 0) {
                lateral= 0.0F;
                offsetB = 0.0F;

            } else {
                offsetB = lateral = lateralVelocity;
            }
        }

        RaceTrack raceTrack = game;
        float[] offset = new float[]{0.0F, 0.0F};
        raceTrack.getPoint(1, checkpoint, offset);
        offset[0] = x - offset[0];
        offset[1] = y - offset[1];
        float[] direction = new float[]{0.0F, 0.0F};
        raceTrack.getPoint(3, checkpoint, direction);
        float segmentDistance = (offset[0] * direction[1] - direction[0] * offset[1]) / VectorMath.length(direction);
        lateral = raceTrack.getCumulativeLength(checkpoint - 1) + segmentDistance;
        if (index < 0) {
            offsetB = lateral;
        } else if (visible && this.lateral < lateralVelocity) {
            offsetB = (this.index + 1) * raceTrack.totalLength + lateral;
        } else {
            offsetB = index * raceTrack.totalLength + lateral;
        }

        float remaining = raceTrack.getSegmentLength(checkpoint) - segmentDistance;
        float trackHeading = raceTrack.centerHeadings[lap] - 90.0F;
        float nextHeading = raceTrack.centerHeadings[lap == raceTrack.pointCount - 1 ? 0 : lap + 1] - 90.0F;
        trackLength = segmentDistance;
        boolean farFromEnd = true;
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

            float blend = remaining / raceTrack.getSegmentLength(checkpoint);
            trackHeading = trackHeading * blend + nextHeading * (1.0F - blend);
        }

        if (trackHeading > 180.0F) {
            trackHeading -= 360.0F;
        } else if (trackHeading < -180.0F) {
            trackHeading += 360.0F;
        }

        if (Math.abs(trackHeading - angle) > 180.0F) {
            if (trackHeading > 0.0F) {
                trackHeading -= 360.0F;
            } else {
                trackHeading += 360.0F;
            }
        }

        if (steerHoldTime > 100) {
            if (progress > 0.15F) {
                float roll = (float) (steerHoldTime - 300) * 0.05F;
                if (roll < 0.0F) {
                    roll = 0.0F;
                }

                if (targetHeading < 0.0F) {
                    roll *= -1.0F;
                }

                bodyRoll = roll * 0.65F + previousRoll * 0.35F;
            } else {
                this.bodyRoll *= 0.5F;
            }

            if (super.delay == 0 && super.heading > -0.45F && super.heading < 0.45F) {
                if (lateralSpeed < -0.3F) {
                    this.angle-= (angle- trackHeading) * 0.375F;
                } else {
                    this.angle-= (angle- trackHeading) * (farFromEnd ? 0.1F : 0.2F);
                }
            }
        } else {
            this.bodyRoll *= 0.75F;
            if (lateralSpeed < -0.3F || blinkTimer > 1500) {
                this.angle-= (angle- trackHeading) * 0.375F;
            }else if (super.delay == 0) {
                if (VectorMath.abs(super.heading) >= 0.5F) {
                    if (!collided) {
                        this.angle-= (angle- trackHeading) * 0.2F;
                    }
                } else if (!wallContact && VectorMath.abs(yawRate) > 0.1F) {
                    this.angle-= (angle- trackHeading) * 0.2F;
                }
            }
        }

        bodyRoll = VectorMath.clamp(this.bodyRoll, tuning[3], -tuning[3], true);
        ((Transformable) this.bodyNode).setOrientation(bodyRoll, 0.0F, 0.0F, 1.0F);
        this.previousRoll = this.bodyRoll;
        lateralSpeed = this.computeLateralSpeed();
        if (lateralSpeed < -0.3F && dashboard != null) {
            dashboard.showWrongWay();
        }
        
        //baslangic ve bitis cizgisinin gorunurlugu
        if (!visible) {
            if (awaitingStart) {
                if (offsetB - lateralVelocity > 25.0F) {
                    raceTrack.setStartVisible(false);
                    raceTrack.setFinishVisible(false);
                    awaitingStart = false;
                    return;
                }
            } else if (offsetB - lateralVelocity + 25.0F > totalLapLength) {
                raceTrack.setFinishVisible(true);
            }
        }
    }

    private void checkNeighbours() {
        if (!isFinished()) {
            if (laneCount >= 1) {
                collideWithCar(laneCount - 1);
                if (laneCount >= 2) {
                    collideWithCar(laneCount - 2);
                }
            }

            if (laneCount + 1 < GameConfig.carCount) {
                collideWithCar(laneCount + 1);
                if (laneCount + 2 < GameConfig.carCount) {
                    collideWithCar(laneCount + 2);
                }
            }

        }
    }

    private void collideWithCar(int slot) {
        Car other;
        if ((other = Car.instances[Car.nextSlot[slot]]) != null) {
            float distanceGap = other.lateral + 0.2F - lateral;
            if (Math.abs(distanceGap) < 0.25F) {
                float sideGap;
                if (Math.abs(sideGap = other.heading - heading) < 0.12F) {
                    if (other.progress > progress) {
                        other.progress= progress * 0.5F;
                        if (blinkTimer <= 0) {
                            progress *= 0.9F;
                        }
                    } else {
                        if (blinkTimer <= 0) {
                            progress = other.progress * 0.5F;
                        }

                        other.progress*= 0.9F;
                    }

                    other.lateral += distanceGap;
                    other.heading += sideGap / 2.0F;
                    if (blinkTimer <= 0) {
                        this.applyImpulse2(sideGap);
                        SoundPlayer.vibrate(150);
                    }
                }
            }

        }
    }

    private void applyImpulse2(float amount) {
        if (blinkTimer <= 0) {
            this.crashImpulseX = amount * offsetA;
            this.crashImpulse2 = amount * speedScale;
            this.crashSpin = amount * 100.0F;
            crashed = true;
        }
    }

    private void applyImpulse() {
        this.crashImpulseX *= 0.5F;
        this.crashImpulse2 *= 0.5F;
        this.crashSpin *= 0.5F;
        x -= this.crashImpulseX;
        y -= this.crashImpulse2;
        angle+= this.crashSpin;

        if (VectorMath.abs(this.crashImpulseX) < 0.005F && VectorMath.abs(this.crashImpulse2) < 0.005F) {
            crashed = false;
        }

        progress -= this.getSpeedForProgress() / 3.0F;
    }

    private void respawnOnTrack() {
        float[] base = new float[]{0.0F, 0.0F};
        float[] from = new float[]{0.0F, 0.0F};
        float[] direction = new float[]{0.0F, 0.0F};
        game.getPoint(0, checkpoint, from);
        VectorMath.copyVec2(base, from);
        game.getPoint(0, lap, direction);
        VectorMath.subVec2(direction, from);
        VectorMath.normalize(direction);
        float along = trackLength < 0.5F ? 0.5F : trackLength;
        x = base[0] + along * direction[0];
        y = base[1] + along * direction[1];
        blinkTimer = 3000;
        super.delay = 0;
        this.touchingEdge = false;
        ((Transformable) carGroup).setOrientation(0.0F, 0.0F, 0.0F, 1.0F);
        angle = game.centerHeadings[lap] - 90.0F;
    }

    private float computeLateralSpeed() {
        float[] direction = new float[]{0.0F, 0.0F};
        game.getPoint(3, lap, direction);
        return speedScale * direction[1] - offsetA * direction[0];
    }

    public final void setLane(int lane) {
        laneCount = lane;
    }

    private void updateSectionTracking() {
        float[] offset = new float[]{0.0F, 0.0F};
        game.getPoint(0, checkpoint, offset);
        offset[0] = x - offset[0];
        offset[1] = y - offset[1];
        heading = offset[0] * game.dirY[checkpoint] - game.dirX[checkpoint] * offset[1];
        game.getPoint(0, lap, offset);
        int side;
        if ((side = game.sideOf(heading)) == 1) {
            touchEdge(-heading, 1);
            if (crossedEdge(1) && !collided) {
                startRollover(2);
                return;
            }
        } else if (side == -1) {
            touchEdge(heading, -1);
            if (crossedEdge(2) && !collided) {
                startRollover(1);
                return;
            }
        } else {
            touchingEdge = false;
        }
    }

    private void startRollover(int direction) {
        if (super.delay == 0) {
            chaseCamera.follow(x, y, z, angle);
            world.setActiveCamera(chaseCamera);
            dashboard.showCrashed();
            SoundPlayer.vibrate(250);
            setCockpitVisible(true);
            ((Transformable) frontAxleNode).setOrientation(0.0F, 1.0F, 1.0F, 1.0F);
        }
        super.delay = direction;
    }

    private void advanceSection() {
        if (super.delay != 0) {
            ((Transformable) frontAxleNode).setOrientation(0.0F, 1.0F, 1.0F, 1.0F);
            float roll = super.delay == 1 ? -progress * 40.0F : progress * 40.0F / 1.0F;
            ((Transformable) carGroup).postRotate(roll, 0.0F, 0.0F, 1.0F);
            progress -= super.getSpeedForProgress() * 3.0F;
            if (progress < 0.0F) {
                progress = 0.0F;
                respawnOnTrack();
                cameraSwitchPending = true;
                return;
            }
            chaseCamera.follow(x, y, z, angle);
        }
    }

    private void touchEdge(float depth, int side) {
        if (!collided && progress > 0.083333336F) {
            progress -= 0.010072222F;
        }
        // biraz daha iceride de disaridaysa iz tek tarafa verilmez
        if (game.sideOf((side == 1 ? 1 : -1) * (depth + 0.12F)) != 0) {
            this.skidSide = 0;
        } else {
            this.skidSide = side;
        }
        this.touchingEdge = true;
    }

    private boolean crossedEdge(int edge) {
        boolean crossed = false;
        float[] start = new float[]{0.0F, 0.0F};
        float[] end = new float[]{0.0F, 0.0F};
        float[] edgeDirection = new float[]{0.0F, 0.0F};
        float[] offset = new float[]{0.0F, 0.0F};
        game.getPoint(edge, lap, start);
        game.getPoint(edge, checkpoint, end);
        VectorMath.diffVec2(edgeDirection, start, end);
        offset[0] = x - end[0];
        offset[1] = y - end[1];
        boolean outside;
        if (edge == 2) {
            outside = VectorMath.crossPositive(edgeDirection, offset);
        } else {
            outside = VectorMath.crossPositive(offset, edgeDirection);
        }
        if (outside) {
            VectorMath.projectOntoSegment(x, y, start, end, snapPoint);
            x = snapPoint[0];
            y = snapPoint[1];
            float edgeHeading;
            if ((edgeHeading = game.getHeading(edge, lap) - 90.0F) > 180.0F) {
                edgeHeading = -360.0F + edgeHeading;
            } else if (edgeHeading < -180.0F) {
                edgeHeading = 360.0F + edgeHeading;
            }
            float difference = Math.abs(edgeHeading - angle);
            if (difference > 180.0F) {
                difference = 360.0F - difference;
            }
            if (collided) {
                if (edge == 2) {
                    angle = edgeHeading - 1.0F;
                } else {
                    angle = edgeHeading + 1.0F;
                }
                progress *= 0.9F;
            } else if (difference > 35.0F) {
                crossed = true;
            } else if (difference > 5.0F) {
                angle = edgeHeading;
            }
        }
        return crossed;
    }

    private void updateSectionTracking2() {
        float[] point = new float[]{0.0F, 0.0F};
        float[] offset = new float[]{0.0F, 0.0F};
        float[] direction = new float[]{0.0F, 0.0F};
        game.getPoint(1, lap, point);
        offset[0] = x - point[0];
        offset[1] = y - point[1];
        game.getPoint(3, lap, direction);
        if (VectorMath.crossPositive(offset, direction)) {
            nextSegment();
            game.advanceForward(x, y, index);
            return;
        }
        game.getPoint(1, checkpoint, point);
        offset[0] = x - point[0];
        offset[1] = y - point[1];
        game.getPoint(3, checkpoint, direction);
        if (VectorMath.crossPositive(direction, offset)) {
            previousSegment();
            game.retreatBackward(x, y, index);
        }
    }

    private void nextSegment() {
        if (lap == 0) {
            itemSection = 0;
            if (!visible) {
                index++;
            }
        }
        if (lap == stage) {
            if (visible) {
                index++;
                itemSection = itemSection2;
                if (index > 0) {
                    dashboard.setLap(index, checkpointHits[index - 1]);
                }
            } else if (countFirstLap) {
                index++;
                countFirstLap = false;
            }
        }
        checkpoint = lap;
        lap++;
        if (lap >= maxCount) {
            lap = 0;
        }
    }

    private void previousSegment() {
        lap = checkpoint;
        if (lap == stage) {
            index--;
        }
        checkpoint--;
        if (checkpoint < 0) {
            checkpoint = maxCount - 1;
        }
    }

    public PlayerCar(int vd, World world, int laneIndex, float[] point, float scale, KeyState ks, LapHud hud, GameScene scene, int lapCount) {
        super(vd, world, laneIndex, point, scale);
        this.totalSegments = lapCount;
        controls = ks;
        dashboard = hud;
        this.world = world;
        track2 = scene;
        index = -1;
        visible = GameConfig.startVisible;

        collided = GameConfig.startCollided;
        lap = stage = RaceTrack.getBonusValue();
        if (stage == 0) {
            checkpoint = maxCount - 1;
        } else {
            checkpoint = lap - 1;
        }

        if (!visible) {
            this.totalLapLength = RaceTrack.trackFactors[GameConfig.selectedLevel];
            float[] start = new float[]{0.0F, 0.0F};
            game.getPoint(0, lap, start);
            x = start[0];
            y = start[1];
            if (GameConfig.selectedLevel == 0) {
                game.getPoint(0, lap + 1, start);
                x += (start[0] - x) * 0.5F;
                y += (start[1] - y) * 0.5F;
            }

            countFirstLap = true;
            baseSpeed = this.angle = game.getHeading(0, lap + 1) - 90.0F;
        } else {
            baseSpeed = this.angle = game.getHeading(0, lap) - 90.0F;
            countFirstLap = false;
        }
        lateral = game.getCumulativeLength(checkpoint);
        
        if (!visible && GameConfig.selectedLevel == 0) {
            lateral += game.getSegmentLength(lap) * 0.5F;
        }

        if (stage == 0) {
            lateral = 0.0F;
            lateralVelocity = 0.0F;
            this.offsetB = 0.0F;
        } else {
            this.offsetB = lateralVelocity = lateral;
        }

        touchingEdge = false;
        float[] trailOffset = new float[]{0.075F, -0.21F, 0.0F};
        effects = new SkidTrail(this, trailOffset);
        lastSpeed = 0.0F;
        chaseCamera = new ChaseCamera(track2.getScaleFactor());
        chaseCamera.attach(this.world);
        cameraSwitchPending = false;
        crashed = false;
        game.resetPosition(x, y, 0);
        this.resetSectionIndex();
        this.itemSection2 = itemSection;
        checkpointHits = new int[slotCount];
        awaitingStart = true;
    }

    public final void setTargetAngle(float value) {
        baseSpeed = value;
    }

    public final float computeHeading() {
        return angle;
    }

    public final int getType() {
    	int total = 0;
        for(int i=0 ; i<checkpointHits.length ; ++i){
        	total += checkpointHits[i];
        }
        return total;
    }

    public final boolean isFinished() {
        if (visible) {
            if (index >= this.totalSegments) {
                return true;
            }
        } else if (offsetB - lateralVelocity > totalLapLength) {
            return true;
        }

        return false;
    }

    public final float getSpeedForProgress() {
        if (GameConfig.hintsOn) {
            return super.getSpeedForProgress();
        } else {
            float factor;
            if ((factor = 1.0F - VectorMath.abs(yawRate * 5.0F * 0.125F)) < 0.0F) {
                factor = 0.0F;
            }

            return super.getSpeedForProgress() * factor;
        }
    }

    public final float getMaxSpeedFactor() {
        if (tuning == null) {
            return 1.0F;
        } else {
            return tuning[4];
        }
    }

    private void applyCoasting() {
        float limit = game.segmentLengths[lap] * tuning[4];
        if (progress < limit && progress < topSpeed) {
            progress += this.getSpeedForProgress();
        } else if (progress >= limit + this.getSpeedForProgress()) {
            progress -= 0.02555F;
        }

    }

    private void updateThrottle(KeyState state, int dt) {
        if (this.isFinished()) {
            if (super.progress< 0.0F) {
                super.progress= 0.0F;
            } else if (super.progress> 0.0F) {
                super.progress-= 0.02555F;
            }

            if (super.delay != 0) {
                this.respawnOnTrack();
            }
        } else {
            if (!GameConfig.hintsOn && (!state.upPressed || GameConfig.hintsOn)) {
                if (state.downPressed && super.progress > 0.083333336F) {
                    progress -= 0.02555F;
                }
            } else if (super.delay == 0) {
                if (touchingEdge) {
                    if (super.progress< 0.22222222F) {
                        super.progress+= this.getSpeedForProgress();
                    }
                } else if (GameConfig.hintsOn) {
                    applyCoasting();
                } else if (super.progress< 0.083333336F || super.progress< topSpeed) {
                    super.progress+= this.getSpeedForProgress();
                }
            }
        }

        if (state.leftPressed) {
            applySteerInput(-1.0F, dt);
        } else if (state.rightPressed) {
            applySteerInput(1.0F, dt);
        } else {
            decayDrift();
        }

    }

    private void decayDrift() {
        wallContact = false;
        steerHoldTime = (int) ((float) steerHoldTime * 0.26666668F);
        yawRate*= 0.5F;
    }

    private void applySteerInput(float direction, int dt) {
        if (super.delay == 0) {
            steerHoldTime += dt;
            float steerRate;
            if (super.progress < 0.060000002F) {
                steerRate = 28.64F;
            } else if (super.progress < 0.11111111F) {
                steerRate = super.progress * 100.0F * 2.29F;
            } else {
                steerRate = 6.4447503F;
                if (steerHoldTime > 1000) {
                    steerRate = 12.245251F;
                } else if (steerHoldTime > 500) {
                    steerRate = 8.5935F;
                }

                steerRate -= super.progress * invTopSpeed;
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

        wallContact = true;
    }

    public final void releaseReferences() {
        this.effects.release();
        this.effects = null;
        if (this.world != null) {
            ((Group) this.world).removeChild(this.carGroup);
        }

        this.world = null;
        this.track2 = null;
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

        checkpointHits = null;
        super.releaseReferences();
    }
}
